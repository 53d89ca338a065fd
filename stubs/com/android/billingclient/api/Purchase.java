// Stand-in for Google Play Billing (not available here): a purchase as the store reports it.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final List<String> skus;
    private final int purchaseState;
    private final String purchaseToken;

    public Purchase(List<String> skus, int purchaseState, String purchaseToken) {
        this.skus = new ArrayList<>(skus);
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(skus);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The store's answer when the purchase was handed over: not yet acknowledged. */
    public boolean isAcknowledged() {
        return false;
    }
}
