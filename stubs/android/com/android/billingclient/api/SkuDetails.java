/* Stand-in for Google Play Billing (com.android.billingclient): see README, "Stand-ins". */
package com.android.billingclient.api;

/** A product of the store; every sku asked for exists. */
public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
