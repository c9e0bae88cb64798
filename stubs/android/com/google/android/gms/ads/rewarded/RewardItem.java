/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): see README, "Stand-ins". */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
