// Stand-in for the RevenueCat SDK (not available here).
package com.revenuecat.purchases.models;

public enum PurchaseType {
    GOOGLE_PURCHASE,
    GOOGLE_RESTORED_PURCHASE,
    AMAZON_PURCHASE
}
