// Stand-in for the RevenueCat SDK (not available here).
package com.revenuecat.purchases.models;

public enum PurchaseState {
    UNSPECIFIED_STATE,
    PURCHASED,
    PENDING
}
