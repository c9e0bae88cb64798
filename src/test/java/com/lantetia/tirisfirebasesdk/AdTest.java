/*
 * Drives the ad helper singleton through rewarded and interstitial ads and checks the codes and
 * rewards its listeners hear. Every test records into the shared heard list, so each expected list
 * also fixes the order of the callbacks. The idle() calls between steps let queued loads and shows
 * finish before the next step runs.
 */
package com.lantetia.tirisfirebasesdk;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.lantetia.tirisfirebasesdk.module.ad.XckAdRequestUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdTest extends SdkTestBase {

    final List<String> heard = new ArrayList<>();

    /**
     * Records failures as 'failed <code>' and rewards as 'reward <type> <amount>', so a reward of
     * type reward and amount 1 reads 'reward reward 1'.
     */
    final XckAdRequestUtils.XckShowRewardedVideoAdListener rewardListener = new XckAdRequestUtils.XckShowRewardedVideoAdListener() {
        @Override
        public void onRewardedAdFailedToShow(int code) {
            heard.add("failed " + code);
        }

        @Override
        public void onUserEarnedReward(String type, int amount) {
            heard.add("reward " + type + " " + amount);
        }
    };

    private XckAdRequestUtils ads() {
        return XckAdRequestUtils.getInstance();
    }

    @Test
    public void aLoadedRewardedAdPaysItsRewardAndTheNextOneLoads() {
        init(APP_ID);
        ads().init(activity);
        ads().setShowRewardedVideoAdListener(rewardListener);
        ads().setRewardedAdID(activity, "rewarded-unit-1");
        idle();

        // Each load shows the ad readied in the step before and gets another one ready, so two
        // loads in a row give two rewards.
        ads().loadRewardedVideoAd(activity);
        idle();
        ads().loadRewardedVideoAd(activity);
        idle();

        assertEquals(Arrays.asList("reward reward 1", "reward reward 1"), heard);
    }

    @Test
    public void rewardedAdFailuresGiveTheirCodes() {
        init(APP_ID);
        ads().setShowRewardedVideoAdListener(rewardListener);
        // An empty unit ID only raises the reward_id toast, and the load just after it fails with
        // code 4.
        ads().setRewardedAdID(activity, "");
        idle();
        assertEquals(app.getString(R.string.reward_id), ShadowToast.getTextOfLatestToast());

        ads().loadRewardedVideoAd(activity);
        ads().setRewardedAdID(activity, "rewarded-unit-1");
        // asked for while loading: not loaded yet, and the load in flight is no failure
        ads().loadRewardedVideoAd(activity);
        idle();
        // An ad that closes before paying its reward is reported with code 5.
        RewardedAd.closeNextAdEarly();
        ads().loadRewardedVideoAd(activity);
        idle();

        assertEquals(Arrays.asList("failed 4", "failed 4", "failed 5"), heard);
    }

    @Test
    public void theOlderShowTakesItsListenerAndNeverReportsAnEarlyClose() {
        init(APP_ID);
        ads().setRewardedAdID(activity, "rewarded-unit-1");
        idle();
        RewardedAd.closeNextAdEarly();
        // When the listener is passed with the load and the first ad closes early, only the second
        // ad's reward is heard and no failure code is reported.
        ads().loadRewardedVideoAd(activity, rewardListener);
        idle();
        ads().loadRewardedVideoAd(activity, rewardListener);
        idle();

        assertEquals(Arrays.asList("reward reward 1"), heard);
    }

    @Test
    public void anInterstitialShowsWhenLoadedAndReportsItsClose() {
        init(APP_ID);
        ads().setInterstitialAdListener(new XckAdRequestUtils.XckShowInterstitialAdListener() {
            @Override
            public void onFailedToShow(int code) {
                heard.add("failed " + code);
            }

            @Override
            public void onAdClosed() {
                heard.add("closed");
            }
        });
        ads().setAdUnitId(activity, "interstitial-unit-1");
        // The first show finds no ad loaded and reports code 4; each later show, including the one
        // after the unit ID changes, reports a close.
        ads().showInterstitialAd(activity);
        idle();
        ads().showInterstitialAd(activity);
        idle();
        ads().showInterstitialAd(activity);
        idle();
        ads().setAdUnitId(activity, "interstitial-unit-2");
        idle();
        ads().showInterstitialAd(activity);
        idle();

        assertEquals(Arrays.asList("failed 4", "closed", "closed", "closed"), heard);
    }
}
