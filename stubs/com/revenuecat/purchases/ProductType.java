// Stand-in for the RevenueCat SDK (not available here).
package com.revenuecat.purchases;

public enum ProductType {
    SUBS,
    INAPP,
    UNKNOWN
}
