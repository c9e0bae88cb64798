/*
 * Runs an in-app payment from start to finish. requestPayment checks the caller's RequestPayData
 * and then takes one of two paths: it goes straight to Google Play billing when the pay type is 1,
 * or it shows a WebView payment page whose JavaScript bridge can switch to native billing. The
 * native path creates a server order and caches the request as JSON in SharedPreferences, keyed by
 * product ID. It then queries the SKU, launches the purchase, verifies the receipt with the server
 * and consumes it. The singleton keeps the activity, request, callback and progress dialog in
 * fields that every GoogleBillingUtil listener callback shares, so one payment is tracked at a
 * time. Owned purchases that were never consumed are recovered later through that cached JSON.
 */
package com.lantetia.tirisfirebasesdk.module.pay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.analytics.XckAnalytics;
import com.lantetia.tirisfirebasesdk.module.appsflyer.XCKAppsFlyerConfigUtil;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.dialog.CommonBaseDialog;
import com.lantetia.tirisfirebasesdk.module.login.utils.LoadDialogUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.ToastUtil;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.RequestPayCall;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;
import com.lantetia.tirisfirebasesdk.module.pay.bean.OrderBean;
import com.lantetia.tirisfirebasesdk.module.pay.bean.PriceBean;
import com.lantetia.tirisfirebasesdk.module.pay.bean.RequestPayData;
import com.lantetia.tirisfirebasesdk.module.pay.presenter.OrderPricePresenter;
import com.lantetia.tirisfirebasesdk.module.pay.presenter.OrderSubmitPresenter;
import com.lantetia.tirisfirebasesdk.module.pay.presenter.OrderVerifyPresenter;
import com.lantetia.tirisfirebasesdk.module.ugame.UGameUtil;
import com.lantetia.tirisfirebasesdk.module.view.PopupWindowUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 1，用户点击支付按钮，调用requestPayment方法 传递RequestPayData   PayUtil中给定一个RequestPayCall 支付结果
 * <p>
 * 2，接口处理业务，将用户点击的商品 下单，    创建订单
 */

public class PayUtil implements GoogleBillingUtil.OnPurchaseFinishedListener,
        GoogleBillingUtil.OnQueryFinishedListener,
        GoogleBillingUtil.OnStartSetupFinishedListener,
        GoogleBillingUtil.OnConsumeResponseListener {

    /**
     * Singleton instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    static PayUtil mPayUtil = null;
    /**
     * Billing helper, built by init and set back to null by cleanListener and endConnection. After
     * either of those, init must run again before any billing call.
     */
    private GoogleBillingUtil mGoogleBillingUtil;

    /**
     * The request of the payment in progress. selectPay replaces it. onPurchaseError, onSetupFail,
     * onSetupError and onConsumeFail set it to null, and onPurchaseSuccess then rebuilds it from
     * the cached JSON.
     */
    private RequestPayData mRequestPayData = new RequestPayData();
    /**
     * Activity from the latest requestPayment. It is used to launch the billing flow, show the
     * progress dialog, start external intents and create the event logger.
     */
    private Activity mActivity;

    /**
     * Caller's result callback. Success is reported as code 0 with "success"; failures pass the
     * server, billing or local error code.
     */
    private RequestPayCall mRequestPayCall;
    /**
     * Created anew on every requestPayment, so it is null until the first payment starts.
     */
    private LoadDialogUtil progressDialogUtil;

    /**
     * Reset on each requestPayment, then set by the WebView client the first time the page
     * navigates outside Api.url_web. This way the related message is sent at most once per
     * payment.
     */
    private boolean isOther = false;//是否已跳转到第三方支付页面

    /**
     * Full-screen WebView dialog of the web payment path. The JS bridge and the return-URL handler
     * dismiss it.
     */
    private CommonBaseDialog commonBaseDialog;

    private PayUtil() {
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from each creating one.
     */
    public static PayUtil getInstance() {
        if (mPayUtil == null) {
            synchronized (PayUtil.class) {
                if (mPayUtil == null) {
                    mPayUtil = new PayUtil();
                }
            }
        }

        return mPayUtil;
    }

    /**
     * Registers this object as all four billing listeners and builds the helper only once. Later
     * calls do nothing until cleanListener or endConnection clears the field.
     */
    public void init(Context context) {
        if (mGoogleBillingUtil == null){
            mGoogleBillingUtil = GoogleBillingUtil.getInstance()
                    .setOnPurchaseFinishedListener(this)
                    .setOnQueryFinishedListener(this)
                    .setOnStartSetupFinishedListener(this)
                    .setOnConsumeResponseListener(this)
                    .build(context);
        }
    }

    @Override
    public void onPurchaseSuccess(List<Purchase> purchases) {
        GCLogger.debug(" onPurchaseSuccess" + new Gson().toJson(purchases));
        // Across this file the numeric step is 1 when a stage starts, 2 when it succeeds and 3
        // when it fails, and failures add a reason text.
        XCKConfigure.getIntance().sendMessage("clientGooglePay", 2, "");
        // An empty list returns before anything is verified or logged.
        if (purchases.isEmpty() || purchases.size() <= 0) {
            return;
        }

        // A null request means it was cleared, for example by onPurchaseError. The order is then
        // rebuilt from the JSON cached for the first purchase's SKU; without a cache entry there
        // is no order number to verify against, so the method stops.
        if (mRequestPayData == null) {
            mRequestPayData = getListOrderBean(purchases.get(0).getSku());
            if (mRequestPayData == null) {
                return;
            }
            mRequestPayData.purchase = purchases.get(0);
        } else {
            // Only the first purchase is attached and verified; any further purchases in the list
            // are ignored here.
            mRequestPayData.purchase = purchases.get(0);
        }

        // Verification runs asynchronously. The analytics call below therefore happens before the
        // server answers.
        orderVerify(mRequestPayData, true);

        if (mRequestPayData != null) {
            // Type 1 makes faceBookPurchase treat the price as a Google amount and divide it by
            // 100. For example, 499 is logged as 4.99.
            faceBookPurchase(mRequestPayData.productPrice, 1, mRequestPayData.orderSer, "");
        }


    }

    @Override
    public void onPurchaseFail(int billingResponseCode) {
        XCKConfigure.getIntance().sendMessage("clientGooglePay", 3, "onPurchaseFail=" + billingResponseCode);
        // If the item is already owned, isPurchases verifies the existing purchase instead of
        // hiding the dialog. The verification callback then hides the progress dialog.
        if (billingResponseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            isPurchases(mRequestPayData.productID);
            ToastUtil.toast("Failure to purchase since item is already owned");
        } else {
            if (progressDialogUtil != null)
                progressDialogUtil.hideProgressDialog();
        }

        GCLogger.debug("onPurchaseFail responseCode =" + billingResponseCode);


    }


    /**
     * Finds owned in-app purchases for skuId and, when a cached order exists, starts server
     * verification for each match. It returns true once at least one verification has started, not
     * when one has succeeded. It returns false when nothing is owned, no order is cached, or the
     * cache cannot be read.
     */
    private boolean isPurchases(String skuId) {

        boolean isSuccess = false;
        // Uses mActivity as context. This rebuilds the helper if cleanListener or endConnection
        // cleared it.
        init(mActivity);

        List<Purchase> list = mGoogleBillingUtil.queryPurchasesInApp(true);
        if (list == null || list.isEmpty() || list.size() <= 0) {
            // With no owned purchases there is nothing pending for this SKU. Writing an empty
            // string makes getListOrderBean return null for it later.
            SharedPreferencesUtil.putString(skuId, "");
            return isSuccess;
        }
        RequestPayData requestPayData;
        try {
            // Gson can throw on malformed cached JSON. That case, like a missing entry, counts as
            // no pending order.
            requestPayData = getListOrderBean(skuId);
            if (requestPayData == null) {
                return isSuccess;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return isSuccess;
        }

        Iterator<Purchase> iterator = list.iterator();
        while (iterator.hasNext()) {
            // Each iteration locks the singleton while the purchase is matched and its
            // verification is started.
            synchronized (getInstance()) {
                Purchase purchase = iterator.next();
                if (purchase.getSku().equals(skuId)) {
                    // Every matching purchase is verified with the same cached order data,
                    // including order number and game user id.
                    requestPayData.purchase = purchase;
                    orderVerify(requestPayData, false);
                    isSuccess = true;
                }
            }
        }

        return isSuccess;
    }

    @Override
    public void onPurchaseError() {
        GCLogger.debug("onPurchaseError ");
        // Drops the request, so a later onPurchaseSuccess has to rebuild it from the
        // SharedPreferences cache.
        mRequestPayData = null;
    }

    @Override
    public void onQuerySuccess(String purchaseType, List<SkuDetails> skuDetailsList) {
        XCKConfigure.getIntance().sendMessage("clientGoogleQuery", 2, "");
        // Only the first SkuDetails is used. It is stored on the request and passed with the
        // server order number to purchaseInApp, which opens the Play purchase screen.
        if (purchaseType == BillingClient.SkuType.INAPP && !skuDetailsList.isEmpty() && skuDetailsList.size() > 0 && mRequestPayData != null) {
            mRequestPayData.skuDetails = skuDetailsList.get(0);
            XCKConfigure.getIntance().sendMessage("clientGooglePay", 1, "");
            mGoogleBillingUtil.purchaseInApp(mActivity, mRequestPayData.orderSer, mRequestPayData.skuDetails);
        } else if (skuDetailsList.isEmpty()) {
            progressDialogUtil.hideProgressDialog();
            GCLogger.debug("onQuerySuccess  The product is empty = " + new Gson().toJson(skuDetailsList));
        }
    }

    @Override
    public void onQueryFail(int errorCode) {

        XCKConfigure.getIntance().sendMessage("clientGoogleQuery", 3, "onQueryFail=" + errorCode);
        GCLogger.debug("onQueryFail responseCode = " + errorCode);
        // Only hides the dialog; the caller's callback is not invoked for a query failure.
        if (progressDialogUtil != null)
            progressDialogUtil.hideProgressDialog();
    }

    @Override
    public void onQueryError() {
        GCLogger.debug("onQueryError ");
        if (progressDialogUtil != null)
            progressDialogUtil.hideProgressDialog();
    }

    @Override
    public void onSetupSuccess() {
        // Nothing starts here; the purchase is launched from selectPay after order creation.
        GCLogger.debug("onSetupSuccess ");
    }

    @Override
    public void onSetupFail(int errorCode) {
        GCLogger.debug("onSetupFail responseCode=" + errorCode);
        // Setup failure ends the flow: the request is dropped, the dialog is hidden and the
        // billing code goes to the caller.
        mRequestPayData = null;

        if (progressDialogUtil != null)
            progressDialogUtil.hideProgressDialog();

        if (mRequestPayCall != null) mRequestPayCall.call(errorCode, "onSetupFail");

    }

    @Override
    public void onSetupError() {
        GCLogger.debug("onSetupError ");
        mRequestPayData = null;

        // Reports the fixed code -4 to the caller. Unlike onSetupFail, this does not hide the
        // progress dialog.
        if (mRequestPayCall != null) mRequestPayCall.call(-4, "onSetupError");
    }


    @Override
    public void onConsumeSuccess(String purchaseToken) {
        // Consumption is the last step of a native purchase. The caller was already told of
        // success when verification passed.
        XCKConfigure.getIntance().sendMessage("clientConsumptionGoods", 2, "");
        GCLogger.debug("onConsumeSuccess purchaseToken = " + purchaseToken);

        if (mRequestPayData == null) return;

    }

    /**
     * Sends the purchase signature and original JSON to the server with the order number and game
     * user id. On success it notifies the caller, consumes the purchase and clears the cached
     * order. For errors 20404 and 20401 it also consumes and clears; any other error keeps both,
     * so a later recovery call can verify again. The boolean parameter is not read.
     */
    public void orderVerify(RequestPayData requestPayData, boolean isTrue) {

        XCKConfigure.getIntance().sendMessage("clientVerifyOrder", 1, "");

        OrderVerifyPresenter requestPresenter = new OrderVerifyPresenter();
        // Starts from the shared base parameter map and adds the verification fields to it.
        Map<String, Object> maps = CommonParameter.getInstance().getMap();
        maps.put("pay_from", 0);
        maps.put("order_id", requestPayData.orderSer);
        maps.put("game_user_id", requestPayData.gameUserId);
        Map<String, Object> googlePayRequestBeanMap = new HashMap<>();
        googlePayRequestBeanMap.put("mSignature", requestPayData.purchase.getSignature());
        googlePayRequestBeanMap.put("mOriginalJson", requestPayData.purchase.getOriginalJson());
        // receipt_data is a JSON string holding exactly the two keys mSignature and mOriginalJson.
        maps.put("receipt_data", new Gson().toJson(googlePayRequestBeanMap));

        requestPresenter.orderVerify(maps, new ResponseCall<BaseBean<Object>>() {

            @Override
            public void call(BaseBean<Object> data) {
                XCKConfigure.getIntance().sendMessage("clientVerifyOrder", 2, "");
                if (progressDialogUtil != null)
                    progressDialogUtil.hideProgressDialog();


                // The caller hears of success before consumption finishes. A later consume failure
                // arrives separately through onConsumeFail.
                if (mRequestPayCall != null) mRequestPayCall.call(0, "success");

                //校验成功  消耗商品
                mGoogleBillingUtil.consumeAsync(requestPayData.purchase.getPurchaseToken());

                // Clears the cached order for this product, so the recovery paths no longer find
                // it.
                SharedPreferencesUtil.putString(requestPayData.productID, "");

                XCKConfigure.getIntance().sendMessage("clientSdkPayLogic", 2, "");
            }

            @Override
            public void error(int errorCode, String errorMessage) {

                XCKConfigure.getIntance().sendMessage("clientVerifyOrder", 3, errorMessage);

                if (progressDialogUtil != null)
                    progressDialogUtil.hideProgressDialog();

                if (mRequestPayCall != null) mRequestPayCall.call(errorCode, errorMessage);

                // Only these two codes consume and clear. The purchase stays owned for every other
                // error, so queryPurchasesInApp or isPurchases can retry verification.
                if (errorCode == 20404 || errorCode == 20401) {
                    mGoogleBillingUtil.consumeAsync(requestPayData.purchase.getPurchaseToken());
                    SharedPreferencesUtil.putString(requestPayData.productID, "");
                }

                XCKConfigure.getIntance().sendMessage("clientSdkPayLogic", 3, "");

                GCLogger.debug("massage = " + errorMessage);
            }
        });

    }


    /**
     * Reads the order JSON that createOrder cached under the product ID. Lookups by SKU only find
     * it when the Play SKU equals that product ID. Returns null when the entry is missing or
     * empty.
     */
    private RequestPayData getListOrderBean(String sku) {
        String json = SharedPreferencesUtil.getString(sku, "");
        RequestPayData response = null;
        if (!TextUtils.isEmpty(json)) {
            response = new Gson().fromJson(json, RequestPayData.class);
        } else {
            GCLogger.debug("getListOrderBean null ");
        }
        return response;
    }

    @Override
    public void onConsumeFail(int responseCode) {
        XCKConfigure.getIntance().sendMessage("clientConsumptionGoods", 3, "onConsumeFail=" + responseCode);
        GCLogger.debug("onConsumeFail responseCode = " + responseCode);
        // Consume failure drops the request, hides the dialog and passes the billing code to the
        // caller.
        mRequestPayData = null;

        if (progressDialogUtil != null)
            progressDialogUtil.hideProgressDialog();

        if (mRequestPayCall != null) mRequestPayCall.call(responseCode, "onConsumeFail");
    }

    /**
     * 请求付款
     *
     * @param activity
     * @param mRequestPayData
     * @param mRequestPayCall
     */
    public void requestPayment(Activity activity, RequestPayData mRequestPayData, RequestPayCall mRequestPayCall) {
        XCKConfigure.getIntance().sendMessage("clientSdkPayLogic", 1, "");

        // Each check that fails shows a toast and returns without calling the callback, so the
        // caller gets no result. gameUserLevel -1 counts as not set.
        if (mRequestPayData == null) {
            ToastUtil.toast(activity.getString(R.string.request_data));
            return;

        } else if (mRequestPayData.gameOrderId == null) {
            ToastUtil.toast(activity.getString(R.string.request_data_gameOrderId));
            return;

        } else if (mRequestPayData.productID == null) {
            ToastUtil.toast(activity.getString(R.string.request_data_productID));
            return;

        } else if (mRequestPayData.productName == null) {
            ToastUtil.toast(activity.getString(R.string.request_data_productName));
            return;

        } else if (mRequestPayData.payNumber == null) {
            ToastUtil.toast(activity.getString(R.string.request_data_payNumber));
            return;

        } else if (mRequestPayData.userArea == null) {
            ToastUtil.toast(activity.getString(R.string.request_data_userArea));
            return;

        } else if (mRequestPayData.userName == null) {
            ToastUtil.toast(activity.getString(R.string.request_data_userName));
            return;

        } else if (TextUtils.isEmpty(CommonParameter.getInstance().getSession())) {
            ToastUtil.toast(activity.getString(R.string.request_data_session));
            return;

        } else if (TextUtils.isEmpty(mRequestPayData.gameUserId)) {
            ToastUtil.toast(activity.getString(R.string.request_data_game_user_id));
            return;

        } else if (mRequestPayData.gameUserLevel == -1) {
            ToastUtil.toast(activity.getString(R.string.request_data_game_user_level));
            return;
        }
        // init gets the activity passed in, because mActivity is assigned only on the next line.
        init(activity);
        mActivity = activity;
        this.mRequestPayCall = mRequestPayCall;
        // A fresh dialog helper per payment; every later hide in this flow goes to this instance.
        this.progressDialogUtil = new LoadDialogUtil();
        // Stores the game user level under the key lv_limit_old.
        SharedPreferencesUtil.putInt("lv_limit_old", mRequestPayData.gameUserLevel);

        // Resets the flag so that this payment's first external navigation is reported again.
        isOther = false;
        // Chooses between direct native billing and the web payment page. On a return, the flow
        // continues asynchronously.
        showSelectPaymentDialog(activity, mRequestPayData);


        Map<String, Object> datas = new HashMap<>();
        // The start event carries only the game user id.
        datas.put("GameUserId", mRequestPayData.gameUserId);

        XCKConfigure.getIntance().sdkEvent("clientPayStart", datas);
        XCKAppsFlyerConfigUtil.getInstance().trackEvent("sdkPayStartEvent");
        XckAnalytics.getInstance().trackEvent("sdkPayStartEvent");

        GCLogger.debug(new Gson().toJson(mRequestPayData));

    }

    public void queryPurchasesInApp(Context context) {


        String session = SharedPreferencesUtil.getString("session", "");

        if (!TextUtils.isEmpty(session)) {
            init(context);


            // Synchronous query of owned in-app purchases; the true argument is passed straight to
            // GoogleBillingUtil.
            List<Purchase> list = mGoogleBillingUtil.queryPurchasesInApp(true);

            // No owned purchases means there is nothing to recover.
            if (list.isEmpty() || list.size() <= 0) {
                return;
            }
            RequestPayData requestPayData;
            // Purchases are walked in list order. The first one with a cached order is verified
            // and the loop stops there. Each earlier purchase without a cache entry is consumed
            // without verification, and purchases after the verified one are left for a later
            // call.
            for (Purchase purchase : list) {
                requestPayData = getListOrderBean(purchase.getSku());
                if (requestPayData != null) {
                    requestPayData.purchase = purchase;
                    orderVerify(requestPayData, false);
                    break;
                }
                //=====如果某些异常没有消耗商品时处理
                mGoogleBillingUtil.consumeAsync(purchase.getPurchaseToken());
            }
        }


    }


    /**
     * 支付选择方式弹窗
     */
    private void showSelectPaymentDialog(Activity activity, RequestPayData mRequestPayData) {
        //==================测试版本js
        StringBuilder testjavascript2 = new StringBuilder("javascript:");
        testjavascript2.append("function testCountry(){");
        testjavascript2.append(" var goodsTypes = $(\".step3 .item\").children(\"li\");");
        testjavascript2.append(" $.each(goodsTypes, function (index, item) {");
        testjavascript2.append(" if ($(item).data(\"id\") == 1) {");
        testjavascript2.append(" $(item).trigger('click')");
        testjavascript2.append(" } else {}});");
        testjavascript2.append(" setTimeout(function(){");
        testjavascript2.append(" var goodsTypes2 = $(\".step1 .item\").children(\"li\");");
        testjavascript2.append(" $.each(goodsTypes2, function (index, item) {");
        testjavascript2.append(" if ($(item).data(\"id\") == 20) {");
        testjavascript2.append(" $(item).trigger('click')");
        testjavascript2.append(" } else {} });},1000)");
        testjavascript2.append(" },1000)");
        testjavascript2.append(" }");
        testjavascript2.append(" function testPhoneNumber(){");
        testjavascript2.append("setTimeout(function(){");
        testjavascript2.append(" $('#input_phone_number').val('081200000000');");
        testjavascript2.append(" $('#mdn-submit').trigger('click')");
        testjavascript2.append(" },1000)");
        testjavascript2.append(" }");

        testjavascript2.append(" function testInputOtp(){");
        testjavascript2.append(" setTimeout(function(){");
        testjavascript2.append(" $('#input_otp').val('777');");
        testjavascript2.append(" $('#otp-submit').trigger('click')");
        testjavascript2.append(" },1000)");
        testjavascript2.append(" }");
        testjavascript2.append(" function testClose(){");
        testjavascript2.append("setTimeout(function(){");
        testjavascript2.append(" $('#close-submit').trigger('click')");
        testjavascript2.append(" },1000)");
        testjavascript2.append(" }");
//==================测试版本js

        if (CommonParameter.getInstance().getPayType() == 1) {
            // Pay type 1 skips the web page: payTheWay is set to 1 and native order creation
            // starts at once, with the progress dialog shown.
            progressDialogUtil.showProgressDialog(mActivity);
            mRequestPayData.payTheWay = 1;
            createOrder(activity, mRequestPayData);
            return;
        }

        // Full-screen dialog that a touch outside does not close. Only the bridge or the
        // return-URL handler dismisses it.
        commonBaseDialog = CommonBaseDialog.showDialog(activity, R.layout.dialog_webview)
                .setOnTouchOutside(false)
                .setDialogLocation(Gravity.CENTER, 0, 0, 0, 0)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        WebView webView = commonBaseDialog.getView(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        // DOM storage and JavaScript are enabled because the payment page scripts and the injected
        // scripts need them.
        webSettings.setDomStorageEnabled(true);
        //  允许执行JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        //  设置webview推荐使用的窗口，使html界面自适应屏幕
        webSettings.setUseWideViewPort(true);
        // Wide viewport together with overview mode scales the page to the screen width.
        webSettings.setLoadWithOverviewMode(true);

        //  允许加载网络图片
        webSettings.setBlockNetworkImage(false);


        //   设置 不调用系统浏览器
        webView.setWebViewClient(getWebViewClient());
        //注册方法
        webView.addJavascriptInterface(new addJavascriptInterface(activity, mRequestPayData), "android");


        //  参数传递
        Map<String, Object> data = new HashMap<>();
        // These parameters are sent to the page as JSON in the Base64 data query parameter.
        data.put("productID", mRequestPayData.productID);
        data.put("productPrice", mRequestPayData.productPrice);
        data.put("orderId", mRequestPayData.gameOrderId);
        data.put("userName", mRequestPayData.userName);
        data.put("userArea", mRequestPayData.userArea);
        data.put("GameUserId", mRequestPayData.gameUserId);
        data.put("gameUserLevel", mRequestPayData.gameUserLevel);
        data.put("payType", CommonParameter.getInstance().getPayType());
        data.put("userId", CommonParameter.getInstance().getUserID());
        data.put("appId", XCKConfigure.getIntance().getAppId());
        data.put("session", CommonParameter.getInstance().getSession());
        data.put("countryCode", CommonParameter.getInstance().getCountry());
        data.put("imei", XCKConfigure.getIntance().getAdvertId());
        data.put("platform", "Android");
        data.put("version", XCKConfigure.getIntance().getVersion());

        String url = CommonParameter.getInstance().getPayView();
        GCLogger.debug(url);
        // The r parameter is the current time in milliseconds, so each load uses a distinct URL.
        webView.loadUrl(url + "?data=" + Base64.encodeToString(new Gson().toJson(data).getBytes(), Base64.DEFAULT) + "&r=" + System.currentTimeMillis());

        commonBaseDialog.show();

        // A popup window is shown over the activity along with the dialog.
        PopupWindowUtils.getIntance().show(activity);
    }

    /**
     * 创建支付订单
     *
     * @param activity
     * @param mRequestPayData
     */
    private void createOrder(Activity activity, RequestPayData mRequestPayData) {
        // If an owned purchase for this product already has a cached order, it is verified again
        // and no new order is created.
        if (isPurchases(mRequestPayData.productID)) {
            return;
        }

        XCKConfigure.getIntance().sendMessage("clientCreateOrder", 1, "");

        OrderSubmitPresenter orderSubmitPresenter = new OrderSubmitPresenter();
        // Order parameters go into the shared base map from CommonParameter.
        Map<String, Object> submitMap = CommonParameter.getInstance().getMap();
        submitMap.put("game_app_id", XCKConfigure.getIntance().getAppId());
        submitMap.put("product_name", mRequestPayData.productName);
        submitMap.put("product_id", mRequestPayData.productID);
        submitMap.put("product_attr", mRequestPayData.productAttr);
        submitMap.put("product_price", mRequestPayData.productPrice);
        submitMap.put("game_order_id", mRequestPayData.gameOrderId);
        // pay_style carries payTheWay, which both native entry points set to 1.
        submitMap.put("pay_style", mRequestPayData.payTheWay);
        submitMap.put("pay_number", mRequestPayData.payNumber);
        submitMap.put("user_name", mRequestPayData.userName);
        submitMap.put("user_area", mRequestPayData.userArea);
        submitMap.put("game_user_id", mRequestPayData.gameUserId);
        submitMap.put("stay_field1", mRequestPayData.stay_field1);
        submitMap.put("stay_field2", mRequestPayData.stay_field2);
        orderSubmitPresenter.init(submitMap, new ResponseCall<BaseBean<OrderBean>>() {
            @Override
            public void call(BaseBean<OrderBean> data) {
                // The server order number is stored on the request. The whole request is then
                // cached under the product ID, so an interrupted purchase can still be matched and
                // verified later.
                mRequestPayData.orderSer = data.getData().order_ser;
                SharedPreferencesUtil.putString(mRequestPayData.productID, new Gson().toJson(mRequestPayData));
                XCKConfigure.getIntance().sendMessage("clientCreateOrder", 2, "");
                // With the order created, the flow moves on to billing.
                selectPay(activity, mRequestPayData);
            }

            @Override
            public void error(int errorCode, String errorMessage) {
                XCKConfigure.getIntance().sendMessage("clientCreateOrder", 3, errorMessage);
                if (progressDialogUtil != null)
                    progressDialogUtil.hideProgressDialog();
                // Order creation failure hides the dialog and passes the server code and message
                // to the caller.
                if (mRequestPayCall != null) mRequestPayCall.call(errorCode, errorMessage);
            }
        });
    }

    /**
     * 根据支付方式，调用支付
     *
     * @param activity
     * @param mRequestPayData
     */
    private void selectPay(Activity activity, RequestPayData mRequestPayData) {
        // Becomes the current request, so that onQuerySuccess and onPurchaseSuccess work on it.
        this.mRequestPayData = mRequestPayData;
        // payTheWay 0 and 1 both go to Play billing; any other value does nothing.
        switch (mRequestPayData.payTheWay) {
            case 0:
            case 1:
                XCKConfigure.getIntance().sendMessage("clientGoogleQuery", 1, "");
                // Forces in-app billing and queries the product. onQuerySuccess then launches the
                // purchase with the result.
                this.mRequestPayData.upayTheWay = 1;
                this.mRequestPayData.skuType = BillingClient.SkuType.INAPP;
                if (mRequestPayData.skuType == BillingClient.SkuType.INAPP) {
                    //查询商品后购买
                    mGoogleBillingUtil.queryInventoryInApp(mRequestPayData);
                } else if (mRequestPayData.skuType == BillingClient.SkuType.SUBS) {
                    //订阅
                    mGoogleBillingUtil.purchaseSubs(activity, mRequestPayData.orderSer, mRequestPayData.skuDetails);
                }
                break;

        }
    }


    /**
     * Detaches the billing listeners and drops the helper, so the next init rebuilds it. The
     * progress dialog is also hidden.
     */
    public void cleanListener() {
        if (mGoogleBillingUtil != null)
            GoogleBillingUtil.cleanListener();
        mGoogleBillingUtil = null;
        if (progressDialogUtil != null)
            progressDialogUtil.hideProgressDialog();
    }

    /**
     * Ends the billing connection and drops the helper; init rebuilds it on the next use.
     */
    public void endConnection() {
        if (mGoogleBillingUtil != null)
            GoogleBillingUtil.endConnection();
        mGoogleBillingUtil = null;
        if (progressDialogUtil != null)
            progressDialogUtil.hideProgressDialog();
    }

    /**
     * Scripts that onPageFinished loads by index, 0 to 4 depending on the page, and only when the
     * release URL is not configured.
     */
    List<String> testJavascriptList;

    /**
     * The list is stored as is. An empty or null list turns off script injection.
     */
    public void setTestJavascript(List<String> javascriptList) {
        this.testJavascriptList = javascriptList;
    }

    /**
     * 供支付页面调用的原生接口
     */
    class addJavascriptInterface {

        RequestPayData requestPayData;
        Activity context;

        public addJavascriptInterface(Activity context, RequestPayData requestPayData) {
            this.requestPayData = requestPayData;
            this.context = context;
        }

        /**
         * Accepts a name from the page and does nothing with it.
         */
        @JavascriptInterface
        public void GetOrderParameter(String parameterName) {

        }

        @JavascriptInterface
        public void ClosePayView() {//关闭支付界面
            // Closes the web payment without notifying the caller.
            progressDialogUtil.hideProgressDialog();
            commonBaseDialog.dismiss();
        }

        /**
         * 关闭支付界面，调用原生支付
         */
        @JavascriptInterface
        public void CallOriginalPay() {

            // Closes the page and switches to native billing with payTheWay 1, the same path pay
            // type 1 takes from the start.
            commonBaseDialog.dismiss();
            if (progressDialogUtil != null)
                progressDialogUtil.showProgressDialog(context);

            requestPayData.payTheWay = 1;
            createOrder(context, requestPayData);
        }


    }

    WebViewClient getWebViewClient() {
        //====================测试js
        StringBuilder testjavascript = new StringBuilder("javascript:");
        StringBuilder testjavascript2 = new StringBuilder("javascript:");
        StringBuilder testjavascript3 = new StringBuilder("javascript:");
        StringBuilder testjavascript4 = new StringBuilder("javascript:");
        StringBuilder testjavascript5 = new StringBuilder("javascript:");

        testjavascript.append("setTimeout(function(){");
        testjavascript.append(" var goodsTypes = $(\".step3 .item\").children(\"li\");");
        testjavascript.append(" $.each(goodsTypes, function (index, item) {");
        testjavascript.append(" if ($(item).data(\"id\") == 1) {");
        testjavascript.append(" $(item).trigger('click')");
        testjavascript.append(" } else {}});");
        testjavascript.append(" setTimeout(function(){");
        testjavascript.append(" var goodsTypes2 = $(\".step1 .item\").children(\"li\");");
        testjavascript.append(" $.each(goodsTypes2, function (index, item) {");
        testjavascript.append(" if ($(item).data(\"id\") == 20) {");
        testjavascript.append(" $(item).trigger('click')");
        testjavascript.append(" } else {} });},1000)");
        testjavascript.append(" },1000)");

        testjavascript3.append(" setTimeout(function(){");
        testjavascript3.append(" $('#submit').trigger('click')");
        testjavascript3.append(" },4000)");

        testjavascript2.append("setTimeout(function(){");
        testjavascript2.append(" $('#input_phone_number').val('081200000000');");
        testjavascript2.append(" $('#mdn-submit').trigger('click')");
        testjavascript2.append(" },1000)");

        testjavascript4.append("setTimeout(function(){");
        testjavascript4.append(" $('#input_otp').val('777');");
        testjavascript4.append(" $('#otp-submit').trigger('click')");
        testjavascript4.append(" },1000)");

        testjavascript5.append("(function(){");
        testjavascript5.append(" $('#close-submit').trigger('click')");
        testjavascript5.append(" })()");

        //====================测试js
        return new WebViewClient() {
            @Override
            // 页面加载结束
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);

                // Nothing is injected when the release URL is configured or no scripts were
                // supplied.
                if (XCKConfigure.getIntance().isReleaseUrl()) return;
                if (testJavascriptList == null || testJavascriptList.size() <= 0) return;
                // URL prefix decides which scripts run. The app's payview page gets entries 0 and
                // 2, and the three sandbox checkout pages get 1, 3 and 4 in turn.
                if (s.startsWith(Api.HOST + "/payview/")) {
                    webView.loadUrl(testJavascriptList.get(0));
                    webView.loadUrl(testJavascriptList.get(2));
                    GCLogger.debug("onProgressChanged =" + s + ",js= " + testjavascript.toString());
                } else if (s.startsWith("https://sandbox.codapayments.com/airtime/checkout")) {
                    webView.loadUrl(testJavascriptList.get(1));
                    GCLogger.debug("onProgressChanged =" + s + ",js= " + testjavascript2.toString());
                } else if (s.startsWith("https://sandbox.codapayments.com/airtime/msisdn")) {
                    webView.loadUrl(testJavascriptList.get(3));
                    GCLogger.debug("onProgressChanged =" + s + ",js= " + testjavascript4.toString());
                } else if (s.startsWith("https://sandbox.codapayments.com/airtime/complete")) {
                    webView.loadUrl(testJavascriptList.get(4));
                    GCLogger.debug("onProgressChanged =" + s + ",js= " + testjavascript5.toString());
                }


            }

            @Override // 控制链接跳转
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GCLogger.debug("url Api= " + url);
                GCLogger.debug("url Api.url = " + Api.url_web);
                // The first navigation that leaves Api.url_web sends the third-party-page message
                // once and sets isOther.
                if (!url.startsWith(Api.url_web) && !isOther) {
                    XCKConfigure.getIntance().sendMessage("clientOtherPayComfirmSDKOrderLogic", 1, "");
                    isOther = true;
                }
                // Reaching the return URL ends the web payment. The app handles it itself,
                // dismisses the dialog and returns true, so the WebView does not load that page.
                if (url.startsWith(CommonParameter.getInstance().getReturnUrl())) {

                    // Example: a return URL ending in "?amount=4.99" yields "4.99", which is
                    // logged as 4.99 with type 21 and then reported as success. If "amount=" has
                    // no value after it, nothing is logged or reported.
                    if (url.contains("amount")) {

                        progressDialogUtil.hideProgressDialog();
                        String parameter = url.substring(url.indexOf("amount="), url.length());

                        if (parameter.length() > "amount=".length()) {

                            String price = getValueByName(url, "amount");
                            double productPrice = Double.parseDouble(price);

                            faceBookPurchase(productPrice, 21, "", "");
                            if (mRequestPayCall != null) mRequestPayCall.call(0, "success");
                            XCKConfigure.getIntance().sendMessage("clientSdkPayLogic", 2, "");

                        }

                    } else if (url.contains("OrderId")) {


                        // With an OrderId, the paid amount is fetched from the server, and
                        // getCodaPayOrderPrice both logs it and calls the caller back.
                        String orderId = getValueByName(url, "OrderId");
                        GCLogger.debug(orderId);
                        if (!TextUtils.isEmpty(orderId)) {
                            GCLogger.debug(orderId);
                            getCodaPayOrderPrice(orderId);
                            XCKConfigure.getIntance().sendMessage("clientSdkPayLogic", 2, "");
                        }

                    }

                    commonBaseDialog.dismiss();
                    return true;
                }

                try {

                    // URLs with this custom scheme are handed to an external app. If starting the
                    // activity throws, the exception is caught and true is returned, so the
                    // WebView never loads that URL.
                    if (url.startsWith("gojek://gopay/merchanttransfer")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mActivity.startActivity(intent);
                        return true;
                    }

                } catch (Exception e) {
                    GCLogger.debug(e.getMessage() + "");
                    return true;
                }

                // Every other URL is loaded in this WebView, and the super call then returns
                // false.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

        };
    }

    /**
     * Reports a completed purchase to UGameUtil, the AppEventsLogger (always in USD),
     * XCKAppsFlyerConfigUtil and XckAnalytics. Type 1 prices come in hundredths and are divided by
     * 100; types 21 and 22 pass through unchanged. Example: type 1 with 499 logs 4.99, while type
     * 21 with 4.99 logs 4.99.
     */
    private void faceBookPurchase(double productPrice, int type, String orderSer, String productId) {

        String channel = "other";
        if (type == 21 || type == 22) {
            channel = "other";
        } else if (type == 1) {
            channel = "google";
            productPrice = productPrice / 100;
        }

        // UGameUtil receives the type, the fixed value 1.0 and the price after conversion.
        UGameUtil.getInstance().pay(type, 1.0, productPrice);
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        // The BigDecimal is built from the double, so its value is the exact binary value of the
        // price.
        BigDecimal decimal = new BigDecimal(productPrice);
        logger.logPurchase(decimal, Currency.getInstance("USD"));

        XCKAppsFlyerConfigUtil.getInstance().trackEvent(XCKConfigure.getIntance().getContext(), productPrice, orderSer, productId, type);
        XckAnalytics.getInstance().trackEvent(XCKConfigure.getIntance().getContext(), productPrice, orderSer, productId, type);

    }

    /**
     * //获取第三方支付订单金额
     *
     * @param orderId
     */
    private void getCodaPayOrderPrice(String orderId) {
        // Shows the progress dialog and asks the server for the price of a web order identified by
        // orderId.
        progressDialogUtil.showProgressDialog(mActivity);
        XCKConfigure.getIntance().sendMessage("clientCodaPayOrderPrice", 1, "");
        OrderPricePresenter orderPricePresenter = new OrderPricePresenter();
        Map<String, Object> submitMap = CommonParameter.getInstance().getMap();
        submitMap.put("order_id", orderId);

        orderPricePresenter.getPrice(submitMap, new ResponseCall<BaseBean<PriceBean>>() {
            @Override
            public void call(BaseBean<PriceBean> data) {

                XCKConfigure.getIntance().sendMessage("clientCodaPayOrderPrice", 2, "");
                // Purchase logging needs price data. Success is still reported to the caller when
                // the data is null.
                if (data.getData() != null)
                    faceBookPurchase(data.getData().product_price, 22, orderId, "");
                if (mRequestPayCall != null) mRequestPayCall.call(0, "success");
                progressDialogUtil.hideProgressDialog();

            }

            @Override
            public void error(int errorCode, String errorMessage) {
                XCKConfigure.getIntance().sendMessage("clientCodaPayOrderPrice", 3, errorMessage);
                // The server error goes to the caller, and the dialog is hidden afterwards.
                if (mRequestPayCall != null) mRequestPayCall.call(errorCode, errorMessage);
                GCLogger.debug(errorMessage);

                progressDialogUtil.hideProgressDialog();
            }
        });
    }

    public static String getValueByName(String str, String name) {

        String value = "";
        int startIndex = str.indexOf("?");
        str = str.substring(startIndex + 1);

        String[] result = (str).split("&");
        GCLogger.debug(new Gson().toJson(result));
        for (String s : result) {

            if (!s.contains(name)) {
                continue;
            }

            value = s.replace(name + "=", "");

            break;

        }

        return value;

    }


}
