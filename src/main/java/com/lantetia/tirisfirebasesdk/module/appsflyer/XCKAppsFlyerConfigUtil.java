/*
 * Starts AppsFlyer attribution and sends purchase, login and custom events to AppsFlyer, and also
 * sends custom events to Facebook App Events. The payloads match those of XckAnalytics, except
 * that AppsFlyer receives a Map whose values keep their original types. The event methods do not
 * check whether init ran or succeeded. The conversion listener only writes what it receives to the
 * debug log.
 */
package com.lantetia.tirisfirebasesdk.module.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerLibCore;
import com.facebook.appevents.AppEventsLogger;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

import java.util.HashMap;
import java.util.Map;

public class XCKAppsFlyerConfigUtil {

    static XCKAppsFlyerConfigUtil appsFlyerConfigUtil ;

    public static XCKAppsFlyerConfigUtil getInstance(){
        if(null == appsFlyerConfigUtil){
            synchronized (XCKAppsFlyerConfigUtil.class){
                if(null == appsFlyerConfigUtil){
                    appsFlyerConfigUtil = new XCKAppsFlyerConfigUtil();

                }
            }
        }
        return appsFlyerConfigUtil;
    }
    private XCKAppsFlyerConfigUtil() {

    }

    /**
     * A null or empty key returns before AppsFlyer is initialized, so tracking is never started.
     */
    public void init(Application mApplication ,String key) {

        if (TextUtils.isEmpty(key)){
            return;
        }

        // Every callback only logs the attribution data or the error, and nothing is stored or
        // forwarded.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    GCLogger.debug("attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                GCLogger.debug("error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    GCLogger.debug("attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                GCLogger.debug("error onAttributionFailure : " + errorMessage);

            }
        };

        // Initialization comes first, and tracking is then started on the same Application.
        AppsFlyerLib.getInstance().init(key, conversionListener, mApplication);
        AppsFlyerLib.getInstance().startTracking(mApplication);

    }





    /**
     * Uses the same event-name rule as the Firebase version, where type 1 means sdkOriginPayFinsh
     * and anything else means sdkOtherPayFinsh. Revenue and type are kept as Double and Integer
     * rather than converted to strings.
     */
    public void trackEvent(Context context,
                                   double revenue,
                                   String order_id, String goods_id,int type) {
        String name = Api.appsFlyerEvent.sdkOriginPayFinsh;
        if (type!=1){
            name = Api.appsFlyerEvent.sdkOtherPayFinsh;
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_content_type", type);
        eventValue.put("af_price",revenue);
        eventValue.put("af_receipt_id", order_id);
        eventValue.put("af_currency", "USD");
        eventValue.put("deviceId", XCKConfigure.getIntance().getAdvertId());
        eventValue.put("appsFlyerId", AppsFlyerLibCore.getInstance().getAppsFlyerUID(XCKConfigure.getIntance().getContext()));
        eventValue.put("goods_id", goods_id);

        AppsFlyerLib.getInstance().trackEvent(context, name, eventValue);

    }


    /**
     * Writes "game_id" to preferences just as XckAnalytics.loginEvent does, so calling both stores
     * the same value twice.
     */
    public void loginEvent(String userID, String level_id) {
        SharedPreferencesUtil.putString("game_id", level_id);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level", level_id);
        eventValue.put("af_customer_user_id", userID);
        eventValue.put("deviceId", XCKConfigure.getIntance().getAdvertId());
        eventValue.put("appsFlyerId", AppsFlyerLibCore.getInstance().getAppsFlyerUID(XCKConfigure.getIntance().getContext()));

        AppsFlyerLib.getInstance().trackEvent(XCKConfigure.getIntance().getContext(), Api.appsFlyerEvent.gameLogin, eventValue);

    }


    /**
     * Builds two parallel payloads from the same identifiers: a Bundle of strings for Facebook and
     * a Map of the original objects for AppsFlyer. Caller entries replace the fixed keys in both
     * payloads.
     */
    public void trackEvent(String name, Map<String, Object> eventMap) {

        String unique_id = XCKConfigure.getIntance().getAdvertId();
        String game_id = CommonParameter.getInstance().getGameID();
        String appsFlyerId = AppsFlyerLibCore.getInstance().getAppsFlyerUID(XCKConfigure.getIntance().getContext());


        // A new Facebook logger is created on every call.
        AppEventsLogger logger = AppEventsLogger.newLogger(XCKConfigure.getIntance().getContext());
        Bundle facebookEventValue = new Bundle();
        facebookEventValue.putString("deviceId", unique_id);
        facebookEventValue.putString("gameID", game_id);
        facebookEventValue.putString("appsFlyerId", appsFlyerId);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("deviceId", unique_id);
        eventValue.put("gameID", game_id);
        eventValue.put("appsFlyerId", appsFlyerId);


        if (eventMap != null) {
            for (Map.Entry<String, Object> entry : eventMap.entrySet()) {
                String mapKey = entry.getKey();
                Object mapValue = entry.getValue();
                eventValue.put(mapKey, mapValue);
                // A null caller value throws here, inside the loop, so neither event is sent.
                facebookEventValue.putString(mapKey, mapValue.toString());
            }

        }
        // Facebook is logged before AppsFlyer, so a failure in this call prevents the AppsFlyer
        // event.
        logger.logEvent(name, facebookEventValue);
        AppsFlyerLib.getInstance().trackEvent(XCKConfigure.getIntance().getContext(), name, eventValue);
    }



    public void trackEvent(String name) {
        trackEvent(name, null);
    }

}
