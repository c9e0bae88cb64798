/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): see README, "Stand-ins". */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }

    /** Test devices only matter to the real ad server. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
