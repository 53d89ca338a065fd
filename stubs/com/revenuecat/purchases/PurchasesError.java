// Stand-in for the RevenueCat SDK (not available here).
package com.revenuecat.purchases;

public class PurchasesError {
}
