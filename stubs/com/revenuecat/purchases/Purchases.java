// Stand-in for the RevenueCat SDK (not available here): the app user is anonymous, and nothing has
// been bought, so restoring finds no purchases (unpaid). The store offers the products of its
// catalog, which only test code fills (products is package-private); buying one is refused
// (unpaid).
package com.revenuecat.purchases;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.GetStoreProductsCallback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.models.StoreProduct;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Purchases {
    private static Purchases sharedInstance;

    static final Map<String, StoreProduct> products = new LinkedHashMap<>();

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

    public void getNonSubscriptionSkus(List<String> skus, GetStoreProductsCallback callback) {
        List<StoreProduct> found = new ArrayList<>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                found.add(products.get(sku));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onReceived(found));
    }

    public void purchaseProduct(Activity activity, StoreProduct product, PurchaseCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(new PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError, "Purchases aren't available on this device."), false));
    }
}
