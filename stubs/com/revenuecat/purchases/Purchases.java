// Stand-in for the RevenueCat SDK (not available here): the app user is anonymous, and nothing has
// been bought, so restoring finds no purchases (unpaid).
package com.revenuecat.purchases;

import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.util.HashSet;
import java.util.UUID;

public class Purchases {
    private static Purchases sharedInstance;

    private final String appUserID = "$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "");

    public static Purchases configure(PurchasesConfiguration configuration) {
        sharedInstance = new Purchases();
        return sharedInstance;
    }

    public static Purchases getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("Purchases.configure has not been called");
        }
        return sharedInstance;
    }

    public String getAppUserID() {
        return appUserID;
    }

    public void restorePurchases(ReceiveCustomerInfoCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onReceived(new CustomerInfo(new HashSet<>())));
    }
}
