/*
 * Starts the Adjust attribution SDK and reports purchase revenue to it. init keeps the context and
 * the event-token map, picks the production or sandbox environment from isRelease and starts
 * Adjust. If given an Application, it also registers lifecycle callbacks that forward resume and
 * pause to Adjust. It then fetches the Firebase instance-id token and passes it to Adjust as the
 * push token. pay looks up an event token in the map kept by init and tracks revenue in USD.
 */
package com.lantetia.tirisfirebasesdk.module.adjust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

import java.util.HashMap;

@Deprecated
public class AdjustConfigUtil {
    private static AdjustConfigUtil adjustConfigUtil = null;
    private Context context;
    private String appToken;
    /**
     * Raw map from caller ids to Adjust event tokens; the values are turned into strings with
     * toString. It is null until init, which makes pay return without tracking.
     */
    private HashMap eventToken;
    private boolean isRelease;

    /**
     * Lazy single instance, created under the class lock with a second null check.
     */
    public static AdjustConfigUtil getInstance() {
        if (adjustConfigUtil == null) {
            synchronized (AdjustConfigUtil.class) {
                if (adjustConfigUtil == null) {
                    adjustConfigUtil = new AdjustConfigUtil();
                }
            }
        }
        return adjustConfigUtil;
    }


    /**
     * 初始化
     *
     * @param context   上下文环境
     * @param appToken  注册的token
     * @param eventToken 事件key到事件token的映射
     * @param isRelease 是不是RELEASE版本
     */
    public void init(Context context, String appToken,HashMap eventToken, boolean isRelease) {
        this.context = context;
        this.appToken = appToken;
        this.eventToken = eventToken;
        this.isRelease = isRelease;
        // Example: isRelease false gives the sandbox environment and, below, verbose logging.
        String environment = isRelease ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;

        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        // Adjust locks its log level when it starts, so the level is set first
        if (!isRelease) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        // Starts Adjust. Only an Application context gets the lifecycle callbacks next; with an
        // Activity context, resume and pause are not forwarded by this class.
        Adjust.onCreate(config);
        // 如果是Application，注册Activity生命周期回调
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        }
        // Runs after the context field is set, because the token callback hands that field to
        // Adjust.
        setPushToken();
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                GCLogger.debug("adjust failed= " + new Gson().toJson(eventFailureResponseData));
            }
        });
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                GCLogger.debug("adjust succee= " + new Gson().toJson(eventSuccessResponseData));
            }
        });
    }

    /**
     * Only resume and pause are forwarded, as Adjust.onResume and Adjust.onPause; the other
     * lifecycle events are ignored.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * id must be a key in eventToken, because its value is used as the Adjust event token. Revenue
     * is always recorded in USD. For example, revenue 5.99 is sent as 5.99 USD. If init was never
     * called, nothing is tracked.
     */
    public void pay(double revenue, String id) {
        if (eventToken == null) {
            return;
        }
        // Example: with a map of {"gold" -> "tok1"}, pay(5.99, "gold") tracks event "tok1" with
        // revenue 5.99 USD.
        String adjust_id = eventToken.get(id).toString();
        //当用户进行你应用内付费时，你能记录收入，首先创建一个使用你收入事件标志作为 token 的一个 AdjustEvent 实例
        AdjustEvent adjustEvent = new AdjustEvent(adjust_id);

        // 设置收入和货币的种类。例如，一个有值的事件为 5.99，应追踪为 5.99，且货币参数为 USD
        // Set the revenue and currency of that purchase.
        adjustEvent.setRevenue(revenue, "USD");

        //跟踪事件
        Adjust.trackEvent(adjustEvent);
    }

    public void setPushToken() {
        try {
            // The token arrives asynchronously. Exceptions thrown while starting the request are
            // caught and printed, and a failed task is skipped silently.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();
                            // Uses the context stored by init at the moment the callback runs.
                            Adjust.setPushToken(token, context);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
