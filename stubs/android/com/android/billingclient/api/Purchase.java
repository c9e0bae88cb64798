/* Stand-in for Google Play Billing (com.android.billingclient): see README, "Stand-ins". */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** A purchase receipt: its JSON and the store's signature of it. */
public class Purchase {
    private final String originalJson;
    private final String signature;

    /**
     * The library's constructor parses the JSON and throws JSONException; this one stores it
     * unchecked, and bad JSON fails only in the getters.
     */
    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return field("productId");
    }

    public String getPurchaseToken() {
        return field("purchaseToken");
    }

    private String field(String name) {
        try {
            return new JSONObject(originalJson).getString(name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
