// Stand-in for the RevenueCat SDK (not available here).
package com.revenuecat.purchases;

import com.revenuecat.purchases.models.StoreTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CustomerInfo {
    private final Set<String> allPurchasedProductIds;

    public CustomerInfo(Set<String> allPurchasedProductIds) {
        this.allPurchasedProductIds = allPurchasedProductIds;
    }

    public Set<String> getAllPurchasedProductIds() {
        return allPurchasedProductIds;
    }

    /**
     * Always empty in this stub, unlike the SDK, which lists the user's non-subscription
     * purchases.
     */
    public List<StoreTransaction> getNonSubscriptionTransactions() {
        return new ArrayList<>();
    }
}
