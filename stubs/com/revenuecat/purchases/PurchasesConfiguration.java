// Stand-in for the RevenueCat SDK (not available here).
package com.revenuecat.purchases;

import android.content.Context;

public class PurchasesConfiguration {
    private final String apiKey;

    private PurchasesConfiguration(String apiKey) {
        this.apiKey = apiKey;
    }

    public static class Builder {
        private final String apiKey;

        public Builder(Context context, String apiKey) {
            this.apiKey = apiKey;
        }

        public PurchasesConfiguration build() {
            return new PurchasesConfiguration(apiKey);
        }
    }
}
