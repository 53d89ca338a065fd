// Stand-in for the RevenueCat SDK (not available here).
package com.revenuecat.purchases;

import java.util.Set;

public class CustomerInfo {
    private final Set<String> allPurchasedProductIds;

    public CustomerInfo(Set<String> allPurchasedProductIds) {
        this.allPurchasedProductIds = allPurchasedProductIds;
    }

    public Set<String> getAllPurchasedProductIds() {
        return allPurchasedProductIds;
    }
}
