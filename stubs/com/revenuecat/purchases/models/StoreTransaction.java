// Stand-in for the RevenueCat SDK (not available here).
package com.revenuecat.purchases.models;

public class StoreTransaction {
}
