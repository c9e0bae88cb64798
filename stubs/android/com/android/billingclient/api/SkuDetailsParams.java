/* Stand-in for Google Play Billing (com.android.billingclient): see README, "Stand-ins". */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    List<String> skus;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = skus;
            return this;
        }

        /** Every product of the stand-in store is an in-app one, whatever the type asked for. */
        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
