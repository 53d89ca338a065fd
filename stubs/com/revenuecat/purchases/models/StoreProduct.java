// Stand-in for the RevenueCat SDK (not available here).
package com.revenuecat.purchases.models;

public interface StoreProduct {
    String getId();

    String getSku();

    String getTitle();

    String getDescription();

    Price getPrice();
}
