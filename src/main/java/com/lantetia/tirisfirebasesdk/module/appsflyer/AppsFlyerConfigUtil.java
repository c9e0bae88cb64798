/*
 * Wraps the AppsFlyer SDK for the host app. init registers a conversion listener that only logs
 * attribution results, then starts tracking. Each event method builds a value map carrying the
 * advertising id and AppsFlyer UID, both taken from XCKConfigure's shared state, and sends a named
 * event. The event methods therefore rely on XCKConfigure already holding a context and
 * advertising id.
 */
package com.lantetia.tirisfirebasesdk.module.appsflyer;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerLibCore;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerConfigUtil {

    /**
     * Lazily created single instance that getInstance hands to every caller.
     */
    static AppsFlyerConfigUtil appsFlyerConfigUtil;

    private AppsFlyerConfigUtil() {
    }

    public static AppsFlyerConfigUtil getInstance() {
        // The first null test skips locking once the instance exists, and the second one inside
        // the lock stops two threads that both saw null from each creating an instance.
        if (appsFlyerConfigUtil == null) {
            synchronized (AppsFlyerConfigUtil.class) {
                if (appsFlyerConfigUtil == null) {
                    appsFlyerConfigUtil = new AppsFlyerConfigUtil();
                }
            }
        }
        return appsFlyerConfigUtil;
    }

    public void init(Application application, String appsFlyerDevKey) {
        // A null or empty key returns before any SDK setup, so no listener is registered and
        // tracking is not started.
        if (TextUtils.isEmpty(appsFlyerDevKey)) {
            return;
        }
        // Every callback only writes to logcat, so attribution data is neither stored nor passed
        // on.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };
        // The SDK is initialised with the key and listener before tracking starts.
        AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionListener, application);
        AppsFlyerLib.getInstance().startTracking(application);
    }

    public void trackEvent(Context context, double price, String order_id, String goods_id, int source) {
        // A source of 1 selects "sdkOriginPayFinsh" and any other value selects
        // "sdkOtherPayFinsh". For example, source 2 with price 4.99 sends "sdkOtherPayFinsh" with
        // af_revenue and af_price both set to 4.99 and af_content_type set to 2.
        String afEvent = "sdkOriginPayFinsh";
        if (source != 1) {
            afEvent = "sdkOtherPayFinsh";
        }
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", price);
        eventValue.put("af_content_type", source);
        eventValue.put("af_price", price);
        eventValue.put("af_receipt_id", order_id);
        eventValue.put("af_currency", "USD");
        eventValue.put("deviceId", XCKConfigure.getIntance().getAdvertId());
        // The UID lookup uses XCKConfigure's stored context rather than the context argument.
        eventValue.put("appsFlyerId", AppsFlyerLibCore.getInstance().getAppsFlyerUID(XCKConfigure.getIntance().getContext()));
        eventValue.put("goods_id", goods_id);
        AppsFlyerLib.getInstance().trackEvent(context, afEvent, eventValue);
    }

    /**
     * Sends "gameLogin" with the level and user id, using XCKConfigure's context both for the UID
     * lookup and for the send.
     */
    public void  loginEvent(String user_id,String  Level){
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_level",Level);
        eventValue.put("af_customer_user_id",user_id);
        eventValue.put("deviceId", XCKConfigure.getIntance().getAdvertId());
        eventValue.put("appsFlyerId", AppsFlyerLibCore.getInstance().getAppsFlyerUID(XCKConfigure.getIntance().getContext()));
        AppsFlyerLib.getInstance().trackEvent(XCKConfigure.getIntance().getContext(), "gameLogin", eventValue);
    }

    /**
     * Sends the given event name carrying only the two id fields.
     */
    public void trackEvent(String event){
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("deviceId", XCKConfigure.getIntance().getAdvertId());
        eventValue.put("appsFlyerId", AppsFlyerLibCore.getInstance().getAppsFlyerUID(XCKConfigure.getIntance().getContext()));
        AppsFlyerLib.getInstance().trackEvent(XCKConfigure.getIntance().getContext(), event, eventValue);
    }
}
