// Stand-in for the RevenueCat SDK (not available here).
package com.revenuecat.purchases.models;

import com.revenuecat.purchases.ProductType;

import org.json.JSONObject;

import java.util.List;

public class StoreTransaction {
    private final String orderId;
    private final List<String> productIds;
    private final String purchaseToken;

    /**
     * Keeps only the order id, product ids and token, dropping the other arguments that the SDK's
     * class exposes.
     */
    public StoreTransaction(String orderId, List<String> productIds, ProductType type, long purchaseTime, String purchaseToken,
                            PurchaseState purchaseState, Boolean isAutoRenewing, String signature, JSONObject originalJson,
                            String presentedOfferingIdentifier, String storeUserID, PurchaseType purchaseType, String marketplace,
                            String subscriptionOptionId, Object replacementMode) {
        this.orderId = orderId;
        this.productIds = productIds;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getSkus() {
        return productIds;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
