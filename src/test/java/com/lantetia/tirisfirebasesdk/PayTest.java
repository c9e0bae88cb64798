/*
 * Tests the payment entry point: its input checks, Google Play purchases that are verified with
 * the server and then consumed, recovery of purchases left owned by an earlier run, and the web
 * pay view chosen by pay_style and level. Payments are made after a guest login, since a request
 * with no stored session is refused with its own toast. Results reach the game as 'code message'
 * strings in heard, and ownership is checked by querying in-app purchases.
 */
package com.lantetia.tirisfirebasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.util.Base64;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lantetia.tirisfirebasesdk.module.login.utils.SelectLoginUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.RequestPayCall;
import com.lantetia.tirisfirebasesdk.module.pay.bean.RequestPayData;
import com.lantetia.tirisfirebasesdk.module.pay.utils.GoogleBillingUtil;
import com.lantetia.tirisfirebasesdk.module.pay.utils.PayUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PayTest extends SdkTestBase {

    /** What the game's pay callback heard. */
    final List<String> heard = new ArrayList<>();
    /**
     * The game callback: success arrives as 0 success, and failures arrive with their code and
     * message.
     */
    final RequestPayCall call = (code, message) -> heard.add(code + " " + message);

    private String login() {
        init(APP_ID);
        SelectLoginUtil.getInstance().guestLogin(activity);
        // Guest login is asynchronous, so a non-empty session preference is the sign that it
        // finished.
        await(() -> !SharedPreferencesUtil.getString("session", "").isEmpty());
        return SharedPreferencesUtil.getString("session", "");
    }

    private static RequestPayData payment(String sku, int level) {
        RequestPayData data = new RequestPayData();
        data.gameOrderId = "game-order-1";
        data.productID = sku;
        data.productName = "100 gems";
        // The price is in cents: 199 is tracked later as 1.99.
        data.productPrice = 199;
        data.payNumber = "1";
        data.userArea = "s1";
        data.userName = "hero";
        data.gameUserId = "hero-1";
        data.gameUserLevel = level;
        return data;
    }

    private static boolean owned(String sku) {
        // A purchase counts as owned until the SDK consumes it, which is how the tests see that a
        // flow has finished.
        for (Purchase purchase : GoogleBillingUtil.getInstance().queryPurchasesInApp(false)) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private String toastFor(RequestPayData data) {
        PayUtil.getInstance().requestPayment(activity, data, call);
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aMissingFieldShowsItsToastAndStartsNothing() {
        init(APP_ID);
        // Each bad request stops with its own toast and no callback: null data, no stored session,
        // no productID, and a negative game level.
        assertEquals(app.getString(R.string.request_data), toastFor(null));
        assertEquals(app.getString(R.string.request_data_session), toastFor(payment("gems_100", 1)));
        login();
        RequestPayData noProduct = payment(null, 1);
        assertEquals(app.getString(R.string.request_data_productID), toastFor(noProduct));
        assertEquals(app.getString(R.string.request_data_game_user_level), toastFor(payment("gems_100", -1)));
        assertTrue(heard.isEmpty());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aPaidGooglePlayPurchaseIsVerifiedThenConsumed() {
        login();
        // The next purchase completes as paid, so verification succeeds and the purchase is
        // consumed afterwards.
        BillingClient.markNextPurchasePaid();
        PayUtil.getInstance().requestPayment(activity, payment("gems_paid", 1), call);
        await(() -> !heard.isEmpty());

        assertEquals("0 success", heard.get(0));
        // the purchase is tracked in dollars from the price in cents
        assertContains(logged("FirebaseAnalytics"), "af_revenue=1.99");
        // Both analytics logs carry the same 1.99 revenue.
        assertContains(logged("MobclickAgent"), "pay money=1.99 coin=1.0 source=1");
        await(() -> !owned("gems_paid"));
        // The sku's stored order is overwritten with an empty string rather than removed, which
        // the default x tells apart.
        assertEquals("", SharedPreferencesUtil.getString("gems_paid", "x"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnpaidPurchaseEndsWithoutSuccess() {
        login();
        PayUtil.getInstance().requestPayment(activity, payment("gems_unpaid", 1), call);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Without the paid mark, the progress dialog closes with no callback and nothing is left
        // owned.
        await(() -> !progress.isShowing());

        assertTrue(heard.isEmpty());
        assertFalse(owned("gems_unpaid"));
    }

    /** An earlier run bought the sku for this order, then stopped before it was verified. */
    private void ownedFromAnEarlierRun(String sku, String orderSer, boolean orderStored) {
        // A separate billing client with an empty listener makes the purchase, so no SDK callback
        // sees it.
        final BillingClient store = BillingClient.newBuilder(app).setListener((result, purchases) -> {
        }).build();
        store.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku)).setType(BillingClient.SkuType.INAPP).build();
        store.querySkuDetailsAsync(params, (result, details) -> {
            BillingClient.markNextPurchasePaid();
            store.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                    .setSkuDetails(details.get(0)).setObfuscatedAccountId(orderSer).build());
        });
        // idle runs the connection, the detail query and the flow launch queued above.
        idle();
        if (orderStored) {
            RequestPayData data = payment(sku, 1);
            data.orderSer = orderSer;
            // Stored under the sku, the same key the SDK clears once a purchase is handled.
            SharedPreferencesUtil.putString(sku, new Gson().toJson(data), app);
        }
    }

    @Test
    public void afterLoginAnOwnedPurchaseWithAStoredOrderIsVerifiedAndOthersConsumed() {
        String session = login();
        String orderSer = server.submitOrder(session, "gems_restored", 199);
        // Clearing the session lets the next login() wait for a fresh one instead of returning at
        // once.
        SharedPreferencesUtil.putString("session", "", app);
        ownedFromAnEarlierRun("gems_lost", "XCK-none", false);
        ownedFromAnEarlierRun("gems_restored", orderSer, true);
        assertTrue(owned("gems_lost") && owned("gems_restored"));

        // Login then handles the owned purchases: the one with a stored order is verified and
        // marks the server order paid, and both are consumed.
        login();

        await(() -> server.isPaid(orderSer));
        await(() -> !owned("gems_restored") && !owned("gems_lost"));
    }

    @Test
    public void verifyErrorsForUnknownOrPaidOrdersStillConsume() {
        String session = login();
        // An order the server does not know is still consumed, and its stored order is cleared.
        ownedFromAnEarlierRun("gems_unknown", "XCK-none", true);
        PayUtil.getInstance().queryPurchasesInApp(app);
        await(() -> !owned("gems_unknown"));
        assertEquals("", SharedPreferencesUtil.getString("gems_unknown", "x"));

        String orderSer = server.submitOrder(session, "gems_twice", 199);
        ownedFromAnEarlierRun("gems_twice", orderSer, true);
        PayUtil.getInstance().queryPurchasesInApp(app);
        await(() -> server.isPaid(orderSer) && !owned("gems_twice"));
        // Buying the same, already paid order again also ends consumed.
        ownedFromAnEarlierRun("gems_twice", orderSer, true);
        PayUtil.getInstance().queryPurchasesInApp(app);
        await(() -> !owned("gems_twice"));
    }

    private WebView openWebPayView(String sku) {
        // Level 20 opens the web pay view in these tests, and the dialog holds its WebView.
        PayUtil.getInstance().requestPayment(activity, payment(sku, 20), call);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.webView);
    }

    @Test
    public void theWebPayViewOpensByTheLevelRuleAndEndsOnItsReturnUrl() {
        game.pay_style = 2;
        game.lv_limit = "10";
        String session = login();

        // Level 10 against a limit of 10 does not open the web view: only a progress dialog shows,
        // then it closes with no callback.
        PayUtil.getInstance().requestPayment(activity, payment("gems_low_level", 10), call);
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        assertTrue(heard.isEmpty());

        WebView webView = openWebPayView("gems_web");
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(game.payview + "?data="));
        // The data parameter is Base64-encoded JSON of the request and ends where &r= begins.
        String data = url.substring(url.indexOf("data=") + 5, url.indexOf("&r="));
        JsonObject sent = JsonParser.parseString(new String(Base64.decode(data, Base64.DEFAULT))).getAsJsonObject();
        assertEquals("gems_web", sent.get("productID").getAsString());
        assertEquals(2, sent.get("payType").getAsInt());
        assertEquals(session, sent.get("session").getAsString());

        // A return URL that carries an amount counts as success at once, and the override returns
        // true.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, game.return_url + "?amount=1.99"));
        assertEquals("0 success", heard.get(0));

        webView = openWebPayView("gems_web");
        String orderSer = server.submitOrder(session, "gems_web", 4.99);
        // With an OrderId the SDK asks the server about the order, so success arrives
        // asynchronously; an unknown order gives 20404 order not found.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, game.return_url + "?OrderId=" + orderSer);
        await(() -> heard.size() == 2);
        assertEquals("0 success", heard.get(1));

        webView = openWebPayView("gems_web");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, game.return_url + "?OrderId=XCK-none");
        await(() -> heard.size() == 3);
        assertEquals("20404 order not found", heard.get(2));
    }

    @Test
    public void theDebugPayViewPageLoadsTheFirstAndThirdTestScripts() {
        game.pay_style = 2;
        login();
        WebView webView = openWebPayView("gems_scripts");
        String opened = shadowOf(webView).getLastLoadedUrl();
        assertTrue(opened, opened.startsWith(game.payview));
        // With no test scripts set, finishing the page loads nothing more.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, opened);
        assertEquals(opened, shadowOf(webView).getLastLoadedUrl());

        PayUtil.getInstance().setTestJavascript(Arrays.asList(
                "javascript:one()", "javascript:two()", "javascript:three()", "javascript:four()", "javascript:five()"));
        webView = openWebPayView("gems_scripts");
        // With five scripts set, the last URL loaded after the page finishes is the third script,
        // so neither the fourth nor the fifth is loaded after it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals("javascript:three()", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void thePageCanCloseTheViewOrHandOverToGooglePlay() throws Exception {
        game.pay_style = 2;
        login();
        WebView webView = openWebPayView("gems_page");
        // The page's bridge is registered as android; its methods are found by reflection, and
        // setAccessible allows the call even when the bridge class is not public.
        Object page = shadowOf(webView).getJavascriptInterface("android");
        java.lang.reflect.Method close = page.getClass().getMethod("ClosePayView");
        close.setAccessible(true);
        close.invoke(page);
        // ClosePayView dismisses the most recently shown dialog, which is the pay view.
        assertFalse(ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1).isShowing());

        webView = openWebPayView("gems_page");
        page = shadowOf(webView).getJavascriptInterface("android");
        BillingClient.markNextPurchasePaid();
        java.lang.reflect.Method original = page.getClass().getMethod("CallOriginalPay");
        original.setAccessible(true);
        // CallOriginalPay hands over to Google Play, where the paid mark makes the purchase
        // succeed.
        original.invoke(page);
        await(() -> !heard.isEmpty());
        assertEquals("0 success", heard.get(0));
    }
}
