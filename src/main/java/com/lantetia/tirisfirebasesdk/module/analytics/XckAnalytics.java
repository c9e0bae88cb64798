/*
 * Sends purchase, login and custom events to Firebase Analytics as Bundles through one lazily
 * created, process-wide instance. Each event builder adds the advertising id under "deviceId" and
 * then hands its Bundle to logEvent. logEvent creates the FirebaseAnalytics handle on its first
 * call and reuses it afterwards. loginEvent also stores the level id under the "game_id"
 * preference, which CommonParameter.getGameID reads back whenever its in-memory value is empty.
 */
package com.lantetia.tirisfirebasesdk.module.analytics;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLibCore;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;

import java.util.Map;

public class XckAnalytics {

    static XckAnalytics xckAnalytics = null;

    private FirebaseAnalytics mFirebaseAnalytics;

    public static XckAnalytics getInstance() {
        if (xckAnalytics == null) {
            synchronized (XckAnalytics.class) {
                if (xckAnalytics == null) {
                    xckAnalytics = new XckAnalytics();
                }
            }
        }
        return xckAnalytics;

    }

    private XckAnalytics() {

    }

    /**
     * A type of 1 selects the sdkOriginPayFinsh event name and any other value selects
     * sdkOtherPayFinsh. The revenue goes under both af_revenue and af_price, and the currency is
     * always sent as "USD".
     */
    public void trackEvent(Context context,
                                    double revenue,
                                    String order_id, String goods_id,int type) {
        String name = Api.appsFlyerEvent.sdkOriginPayFinsh;
        if (type!=1){
            name = Api.appsFlyerEvent.sdkOtherPayFinsh;
        }

        Bundle eventValue = new Bundle();
        eventValue.putDouble("af_revenue", revenue);
        eventValue.putInt("af_content_type", type);
        eventValue.putDouble("af_price",revenue);
        eventValue.putString("af_receipt_id", order_id);
        eventValue.putString("af_currency", "USD");
        eventValue.putString("deviceId", XCKConfigure.getIntance().getAdvertId());
        eventValue.putString("goods_id", goods_id);

        logEvent(context,name, eventValue);
    }


    public void loginEvent(String userID, String level_id) {
        SharedPreferencesUtil.putString("game_id", level_id);

        Bundle eventValue = new Bundle();
        eventValue.putString("af_level", level_id);
        eventValue.putString("af_customer_user_id", userID);
        eventValue.putString("deviceId", XCKConfigure.getIntance().getAdvertId());
        eventValue.putString("appsFlyerId", AppsFlyerLibCore.getInstance().getAppsFlyerUID(XCKConfigure.getIntance().getContext()));

        logEvent(XCKConfigure.getIntance().getContext(),Api.appsFlyerEvent.gameLogin, eventValue);

    }

    /**
     * The fixed deviceId, gameID and appsFlyerId keys are written first, so a caller entry with
     * the same key replaces them. Every caller value is stored through toString, so no value in
     * the map may be null.
     */
    public void trackEvent(String name, Map<String, Object> eventValue) {

        String unique_id = XCKConfigure.getIntance().getAdvertId();
        String game_id = CommonParameter.getInstance().getGameID();
        String appsFlyerId = AppsFlyerLibCore.getInstance().getAppsFlyerUID(XCKConfigure.getIntance().getContext());

        Bundle newlogEventMap = new Bundle();
        newlogEventMap.putString("deviceId", unique_id);
        newlogEventMap.putString("gameID", game_id);
        newlogEventMap.putString("appsFlyerId", appsFlyerId);

        if (eventValue != null) {
            for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
                String mapKey = entry.getKey();
                Object mapValue = entry.getValue();
                newlogEventMap.putString(mapKey, mapValue.toString());
            }

        }
        logEvent(XCKConfigure.getIntance().getContext(),name,newlogEventMap);

    }


    /**
     * The context from the first call creates the cached handle, and the contexts of later calls
     * are ignored.
     */
    public void logEvent(Context context,String type, Bundle newlogEventMap) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        mFirebaseAnalytics.logEvent(type, newlogEventMap);
    }


    /**
     * Sends only the three fixed identifier keys that the map overload adds.
     */
    public void trackEvent(String name) {
        trackEvent(name, null);
    }


}
