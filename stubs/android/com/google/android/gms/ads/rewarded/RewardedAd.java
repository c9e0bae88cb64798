/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): see README, "Stand-ins". */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * Loads finish on the main looper. A shown ad plays opened, reward, closed and is used up; a
 * viewer who closes it early (a test's own call to {@link #closeNextAdEarly()}) gets no reward.
 */
public class RewardedAd {
    /** The reward that the ad unit grants. */
    static final String REWARD_TYPE = "reward";
    static final int REWARD_AMOUNT = 1;

    private static boolean closeNextEarly;

    /** Test control: the viewer closes the next shown ad before its reward. */
    public static synchronized void closeNextAdEarly() {
        closeNextEarly = true;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        // Every load succeeds here; the real SDK can report onRewardedAdFailedToLoad.
        handler.post(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        final boolean early;
        synchronized (RewardedAd.class) {
            early = closeNextEarly;
            closeNextEarly = false;
        }
        loaded = false;
        handler.post(() -> {
            callback.onRewardedAdOpened();
            if (!early) {
                callback.onUserEarnedReward(new RewardItem() {
                    @Override
                    public String getType() {
                        return REWARD_TYPE;
                    }

                    @Override
                    public int getAmount() {
                        return REWARD_AMOUNT;
                    }
                });
            }
            callback.onRewardedAdClosed();
        });
    }
}
