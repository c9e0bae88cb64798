/*
 * Checks the events the SDK builds for AppsFlyer, Firebase Analytics, Umeng's agent and Adjust by
 * reading what each one leaves behind. For AppsFlyer that is the "appsflyer-data" preferences,
 * which hold the last event and a running count. Firebase, Umeng and Facebook app events are read
 * from the Robolectric log by tag. Adjust is read from its package queue file. AppsFlyer and
 * Adjust work off the test thread, so those checks poll through await, while logged lines are read
 * at once.
 */
package com.lantetia.tirisfirebasesdk;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lantetia.tirisfirebasesdk.module.adjust.AdjustConfigUtil;
import com.lantetia.tirisfirebasesdk.module.analytics.XckAnalytics;
import com.lantetia.tirisfirebasesdk.module.appsflyer.AppsFlyerConfigUtil;
import com.lantetia.tirisfirebasesdk.module.appsflyer.XCKAppsFlyerConfigUtil;
import com.lantetia.tirisfirebasesdk.module.ugame.UGameUtil;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

public class TrackingTest extends SdkTestBase {

    /** AppsFlyer keeps the last in-app event it tracked, and counts them. */
    private String lastAppsFlyerEvent() {
        // Joins the stored name and value with a space; with nothing stored yet the result is a
        // single space.
        SharedPreferences data = app.getSharedPreferences("appsflyer-data", 0);
        return data.getString("prev_event_name", "") + " " + data.getString("prev_event_value", "");
    }

    /** Events are built on AppsFlyer's threads; waits until the count-th is the named one. */
    private void awaitAppsFlyerEvent(int count, String name) {
        // Both the count and the name must match, so a late earlier event cannot satisfy a later
        // wait. Example: after the second call, count 2 with a name starting "gameLogin".
        await(() -> app.getSharedPreferences("appsflyer-data", 0).getInt("appsFlyerInAppEventCount", 0) == count
                && lastAppsFlyerEvent().startsWith(name));
    }

    @Test
    public void appsFlyerGetsTheEventsTheSdkBuilds() {
        init(APP_ID);
        XCKAppsFlyerConfigUtil.getInstance().init(app, "dev-key-1");

        // The arguments are revenue 4.99 and receipt "XCK7", plus "gems" and 22. This XCK util
        // names the event sdkOtherPayFinsh, while AppsFlyerConfigUtil at 326 names the same kind
        // of call sdkOriginPayFinsh.
        XCKAppsFlyerConfigUtil.getInstance().trackEvent(app, 4.99, "XCK7", "gems", 22);
        awaitAppsFlyerEvent(1, "sdkOtherPayFinsh");
        assertContains(lastAppsFlyerEvent(), "\"af_revenue\":4.99");
        assertContains(lastAppsFlyerEvent(), "\"af_receipt_id\":\"XCK7\"");

        // The second argument is kept by the SDK: it comes back as gameID=lv-3 in the Facebook
        // bundle of the next event at 323.
        XCKAppsFlyerConfigUtil.getInstance().loginEvent("user-9", "lv-3");
        awaitAppsFlyerEvent(2, "gameLogin");
        assertContains(lastAppsFlyerEvent(), "\"af_customer_user_id\":\"user-9\"");

        XCKAppsFlyerConfigUtil.getInstance().trackEvent("sdkLoginEnd");
        // Checked before any wait, so the Facebook app event is logged on the calling thread,
        // while the AppsFlyer copy of it arrives later as event 3.
        assertContains(logged("AppEventsLogger"), "sdkLoginEnd Bundle[{gameID=lv-3");
        awaitAppsFlyerEvent(3, "sdkLoginEnd");

        AppsFlyerConfigUtil.getInstance().trackEvent(app, 1.99, "XCK8", "gems", 1);
        awaitAppsFlyerEvent(4, "sdkOriginPayFinsh");
        assertContains(lastAppsFlyerEvent(), "\"af_receipt_id\":\"XCK8\"");
    }

    @Test
    public void analyticsAndUmengGetTheEventsTheSdkBuilds() {
        init(APP_ID);
        XckAnalytics.getInstance().trackEvent(app, 1.99, "XCK9", "gems", 1);
        assertContains(logged("FirebaseAnalytics"), "sdkOriginPayFinsh Bundle[");
        assertContains(logged("FirebaseAnalytics"), "af_receipt_id=XCK9");

        UGameUtil.getInstance().init(app, "channel-1");
        // The log line shows the argument order as source, coin and money: 21, 1.0 and 4.99 come
        // out as money=4.99 coin=1.0 source=21.
        UGameUtil.getInstance().pay(21, 1.0, 4.99);
        UGameUtil.getInstance().onPageStart(activity, "Shop");
        assertContains(logged("UMConfigure"), "channel channel-1");
        assertContains(logged("MobclickAgent"), "pay money=4.99 coin=1.0 source=21\npageStart Shop\nresume");
    }

    @Test
    public void adjustGetsThePaymentRevenueAndThePushToken() {
        init(APP_ID);
        HashMap<String, String> eventTokens = new HashMap<>();
        eventTokens.put("gems", "abc123");
        // The event-token map ties the product "gems" to Adjust token "abc123". pay then sends
        // 1.99 under that token, and it appears in the queue as (1.99000 USD, 'abc123').
        AdjustConfigUtil.getInstance().init(app, "apptoken1234", eventTokens, false);
        AdjustConfigUtil.getInstance().pay(1.99, "gems");

        // getResult is read without waiting, so the instance-id task must already be complete
        // here.
        String pushToken = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        File queue = new File(app.getFilesDir(), "AdjustIoPackageQueue");
        await(() -> {
            try {
                // ISO-8859-1 turns every byte into one character, so binary queue content can be
                // searched as text. A missing or unreadable file counts as not yet written.
                String packages = new String(Files.readAllBytes(queue.toPath()), StandardCharsets.ISO_8859_1);
                return packages.contains("(1.99000 USD, 'abc123')") && packages.contains(pushToken);
            } catch (Exception e) {
                return false;
            }
        });
    }
}
