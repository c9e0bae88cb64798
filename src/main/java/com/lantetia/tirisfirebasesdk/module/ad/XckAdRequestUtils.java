/*
 * Wraps Google Mobile Ads rewarded and interstitial ads behind one shared instance. Callers start
 * the SDK with init, start a rewarded load with setRewardedAdID and an interstitial load with
 * setAdUnitId. Later, loadRewardedVideoAd or showInterstitialAd shows the ad if it is loaded;
 * otherwise it reports code 4 and starts another load. Results reach the app through the two
 * listener interfaces set on the instance. After a rewarded ad closes or fails to show, and after
 * an interstitial closes or fails to load, a new load starts so that the next show call can find a
 * ready ad.
 */
package com.lantetia.tirisfirebasesdk.module.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.ToastUtil;

import java.util.Arrays;
import java.util.List;

public class XckAdRequestUtils {
    /**
     * Unit id for getRewardedVideoAd; while it is null or empty, every load attempt shows a toast
     * and stops.
     */
    private String rewardedAdID;
    /**
     * Context last passed to init or setRewardedAdID; getRewardedVideoAd builds ads with it,
     * including the reloads started from ad callbacks.
     */
    private Context context;
    private InterstitialAd interstitialAd;
    static XckAdRequestUtils xckAdRequestUtils;
    /**
     * Current rewarded ad, or null after a close or show failure until getRewardedVideoAd assigns
     * the next one.
     */
    private RewardedAd rewardedAd;
    private boolean isLoaded = false;
    //激励广告是否给过奖励
    private boolean isreward = false;
    /**
     * One listener per ad type; each setter replaces the previous one, and the callbacks read the
     * field when they fire, so a later set also receives results of loads already running.
     */
    XckShowRewardedVideoAdListener showRewardedVideoAdListener;
    XckShowInterstitialAdListener showInterstitialAdListener;
    RewardedAdLoadCallback adLoadCallback;
    RewardedAdCallback adCallback;

    /**
     * Lazily creates the single instance under the class lock; the second null check stops two
     * threads that both passed the first check from building two instances.
     */
    public static XckAdRequestUtils getInstance() {
        if (xckAdRequestUtils == null) {
            synchronized (XckAdRequestUtils.class) {
                if (xckAdRequestUtils == null) {
                    xckAdRequestUtils = new XckAdRequestUtils();
                }
            }
        }
        return xckAdRequestUtils;
    }

    private XckAdRequestUtils() {
    }

    /**
     * 设置广告测试设备id
     *
     * @param deviceId 测试设备id
     */
    public void setTestDeviceIds(String deviceId) {
        // The list holds exactly two entries: the caller's id and a fixed id. Arrays.asList gives
        // a fixed-size list.
        List<String> testDeviceIds = Arrays.asList(deviceId, "B3EEABB8EE11C2BE770B684D95219ECB");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        // This sets the global request configuration, so it should be called before loads whose
        // requests must count as test traffic.
        MobileAds.setRequestConfiguration(configuration);
    }

    /**
     * Stores the context for later rewarded loads and starts the Mobile Ads SDK.
     */
    public void init(Context context) {
        this.context = context;
        MobileAds.initialize(context);
    }

    /**
     * Overwrites both the id and the context and loads at once, so a second call with another id
     * begins a fresh load for that id.
     */
    public void setRewardedAdID(Context context, String rewardedAdID) {
        this.rewardedAdID = rewardedAdID;
        this.context = context;
        //用谷歌激励广告id加载广告
        getRewardedVideoAd();
    }

    //奖励广告回调
    public void setShowRewardedVideoAdListener(XckShowRewardedVideoAdListener showRewardedVideoAdListener) {
        this.showRewardedVideoAdListener = showRewardedVideoAdListener;
    }


    /**
     * 获取激励 广告
     */
    private void getRewardedVideoAd() {
        // Neither init nor setRewardedAdID has set a context yet, so nothing can be built.
        if (context == null) {
            return;
        }
        // A null or empty id shows the string resource as a toast, and rewardedAd keeps whatever
        // it held before.
        if (TextUtils.isEmpty(rewardedAdID)) {
            ToastUtil.toast(context.getString(R.string.reward_id));
            return;
        }
        // Each call replaces the current instance. The callbacks below check the instance they
        // were made for, so a newer load does not make this one look unloaded.
        final RewardedAd ad = new RewardedAd(context,
                rewardedAdID);
        rewardedAd = ad;
        // A successful load that really loaded sends nothing to the listener; callers learn of
        // readiness only when they show. A failed load forwards the SDK error code.
        adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                if (!ad.isLoaded()) {
                    if (showRewardedVideoAdListener != null) {
                        //广告加载回调了 但是未加载
                        showRewardedVideoAdListener.onRewardedAdFailedToShow(6);
                    }
                }
                GCLogger.debug("广告加载 = " + ad.isLoaded());
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                if (showRewardedVideoAdListener != null) {
                    showRewardedVideoAdListener.onRewardedAdFailedToShow(errorCode);

                }
            }
        };
        // The load is asynchronous; its outcome arrives through adLoadCallback.
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    /**
     * Requires an Activity, because the context is cast for show; any other Context throws
     * ClassCastException. With no loaded ad it reports 4 and starts a load, so a later call can
     * succeed.
     */
    public void loadRewardedVideoAd(Context context) {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            Activity activityContext = (Activity) context;
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                }

                @Override
                public void onRewardedAdClosed() {
                    // isreward is set only by onUserEarnedReward, so closing before the reward
                    // arrives reports 5.
                    if (!isreward && showRewardedVideoAdListener != null) {
                        //未获得奖励就关闭了广告
                        showRewardedVideoAdListener.onRewardedAdFailedToShow(5);
                    }
                    //下一个广告重新记录是否给过奖励
                    isreward = false;
                    GCLogger.debug("==== onRewardedAdClosed = ");
                    // Clearing first makes the next show call take the else branch until the new
                    // load completes.
                    rewardedAd = null;
                    getRewardedVideoAd();
                    // Ad closed.
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    if (showRewardedVideoAdListener != null) {
                        // The flag is set only when a listener exists; with no listener no code 5
                        // is reported anyway.
                        isreward = true;
                        showRewardedVideoAdListener.onUserEarnedReward(reward.getType(), reward.getAmount());

                    }
                    GCLogger.debug("====  onUserEarnedReward = ");

                    GCLogger.debug("onUserEarnedReward = " + reward.getType());
                    GCLogger.debug("onUserEarnedReward = " + reward.getAmount());
                    // User earned reward.
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // After a show failure the ad is dropped, the SDK code is forwarded and a new
                    // load begins.
                    rewardedAd = null;
                    if (showRewardedVideoAdListener != null) {
                        showRewardedVideoAdListener.onRewardedAdFailedToShow(errorCode);
                    }
                    getRewardedVideoAd();
                    // Ad failed to display.
                }
            };
            rewardedAd.show(activityContext, adCallback);
        } else {
            if (showRewardedVideoAdListener != null) {
                showRewardedVideoAdListener.onRewardedAdFailedToShow(4);
            }
            getRewardedVideoAd();
            GCLogger.debug("The rewarded ad wasn't loaded yet.");
        }
    }


    /**
     * Stores the given listener as the shared rewarded listener, but only when an ad is loaded. In
     * the else branch, code 4 goes to whichever listener was set earlier. Unlike the other
     * overload, it never reports 5 and never touches isreward.
     */
    @Deprecated
    public void loadRewardedVideoAd(Context context, XckShowRewardedVideoAdListener listener) {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            Activity activityContext = (Activity) context;
            showRewardedVideoAdListener = listener;
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    rewardedAd = null;
                    getRewardedVideoAd();
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // Calls the field, which holds the listener stored above unless another set
                    // call has replaced it since.
                    showRewardedVideoAdListener.onUserEarnedReward(reward.getType(), reward.getAmount());
                    GCLogger.debug("onUserEarnedReward = " + reward.getType());
                    GCLogger.debug("onUserEarnedReward = " + reward.getAmount());
                    // User earned reward.
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    rewardedAd = null;
                    getRewardedVideoAd();
                    showRewardedVideoAdListener.onRewardedAdFailedToShow(errorCode);
                    // Ad failed to display.
                }
            };
            rewardedAd.show(activityContext, adCallback);
        } else {
            if (showRewardedVideoAdListener != null) {
                showRewardedVideoAdListener.onRewardedAdFailedToShow(4);
            }
            getRewardedVideoAd();
            GCLogger.debug("The rewarded ad wasn't loaded yet.");
        }
    }

    /**
     * An interstitial instance takes its unit id only once, so another unit id gets a new instance;
     * the same one keeps the existing instance.
     */
    public void setAdUnitId(Context context, String adUnitId) {
        // TextUtils.equals counts two nulls as equal. Example: the first call with "A" creates an
        // instance, a repeat call with "A" reuses it, and a call with "B" creates a new instance.
        if (interstitialAd == null || !TextUtils.equals(adUnitId, interstitialAd.getAdUnitId())) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);
        }
        // Loads whichever instance is now current, so a reused instance that is already loaded is
        // left as it is.
        loadInterstitialAd(context);
    }

    //插屏广告回调
    public void setInterstitialAdListener(XckShowInterstitialAdListener showInterstitialAdListener) {
        this.showInterstitialAdListener = showInterstitialAdListener;
    }


    /**
     * With no prior setAdUnitId, this builds an instance without a unit id. Each call attaches a
     * fresh AdListener that replaces the previous one.
     */
    private void loadInterstitialAd(Context context) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
        }
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            //加载失败
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The failure code goes to the listener, then loadInterstitialAd runs again at
                // once and issues a new request.
                if (showInterstitialAdListener != null) {
                    showInterstitialAdListener.onFailedToShow(errorCode);
                }
                // Code to be executed when an ad request fails.
                loadInterstitialAd(context);
                GCLogger.debug("onAdFailedToLoad=" + errorCode);
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                if (showInterstitialAdListener != null) {
                    showInterstitialAdListener.onAdClosed();
                }
                GCLogger.debug("onAdClosed");
                // Reloading after close keeps an ad ready for the next showInterstitialAd.
                loadInterstitialAd(context);

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                GCLogger.debug("onAdImpression");
            }
        });
        // Load an interstitial ad unless one is already loading or loaded.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            // This guard lets repeated calls, such as show attempts during a load, reset the
            // listener without sending a duplicate request.
            AdRequest adRequest =
                    new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

    }

    public void showInterstitialAd(Context context) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // Closing the shown ad later fires onAdClosed, which notifies the listener and loads
            // the next ad.
            interstitialAd.show();
        } else {
            if (showInterstitialAdListener != null) {
                showInterstitialAdListener.onFailedToShow(4);
            }
            loadInterstitialAd(context);
        }
    }

    /**
     * onRewardedAdFailedToShow receives SDK codes and the class's own 4 (nothing loaded), 5
     * (closed without reward) and 6 (load callback without a loaded ad).
     */
    public interface XckShowRewardedVideoAdListener {
        void onRewardedAdFailedToShow(int errorCode);

        void onUserEarnedReward(String type, int amount);
    }

    /**
     * onFailedToShow receives interstitial load-failure codes and 4 when show finds nothing
     * loaded.
     */
    public interface XckShowInterstitialAdListener {
        void onFailedToShow(int errorCode);

        void onAdClosed();
    }
}
