/* Stand-in for Umeng analytics (com.umeng): see README, "Stand-ins". */
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Only logs each call. The Umeng SDK sends events to its servers.
 */
public class UMGameAgent extends MobclickAgent {

    public static void pay(double money, double coin, int source) {
        record("pay money=" + money + " coin=" + coin + " source=" + source);
    }

    public static void onEvent(Context context, String eventId) {
        record("event " + eventId);
    }

    public static void onProfileSignIn(String id) {
        record("signIn " + id);
    }

    public static void onProfileSignIn(String provider, String id) {
        record("signIn " + provider + " " + id);
    }

    public static void onProfileSignOff() {
        record("signOff");
    }
}
