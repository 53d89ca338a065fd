package com.android.billingclient.api;

import java.util.List;

/**
 * Test code's purchase in the stand-in store: the store now holds it and tells its listener, as a
 * completed purchase flow does.
 */
public class StandInStore {
    public static void buy(BillingClient billingClient, Purchase purchase) {
        billingClient.purchases.add(purchase);
        billingClient.purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), List.of(purchase));
    }
}
