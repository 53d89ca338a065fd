/*
 * Wraps the Play Billing client: it connects once at construction, tracks whether the service is
 * usable, and turns purchase results into PurchasesDidUpdateNotification posts carrying the
 * Purchase list under PurchasesKey. Setup completion sets availability and triggers a query of
 * in-app purchases; successful queries and successful purchase updates both go through
 * sendNotificationForPurchases, while failures are reported to analytics. hasPurchase answers a
 * per-SKU check through a listener on the main looper. It also keeps per-SKU verification strings
 * in the app key-value store and rebuilds a public key from layered resource strings.
 */
package com.ixdaria.android.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.R;
import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.NotificationCenter;
import com.galroren.hash.Md5Hasher;
import com.galroren.security.encryption.XorEncryptor;
import com.galroren.util.RandomUtil;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingHelper implements PurchasesUpdatedListener {
    
    /**
     * Posted with this helper as the object; observers find the List<Purchase> in the user info
     * under PurchasesKey.
     */
    public static final String PurchasesDidUpdateNotification = "BillingHelperPurchasesDidUpdateNotification";
    
    public static final String PurchasesKey = "PurchasesKey";
    
    private static final Logger logger = LoggerFactory.getLogger(BillingHelper.class.getSimpleName());
    
    private BillingClient billingClient;
    
    private Context context;
    
    private Analytics analytics;
    
    private NotificationCenter notificationCenter;
    
    private AppKeyValueStore appKeyValueStore;
    
    /**
     * Written from the billing connection callbacks and read by refreshPurchases and outside
     * callers; both accessors synchronize on this instance.
     */
    private boolean billingAvailable;
    
    public BillingHelper() {
        // Registers itself before requesting its dependencies; context must be injected before
        // initialize runs, because the BillingClient builder is given it.
        DependencyInjector.registerObject(this);
        
        DependencyInjector.requestInjection(this, "Analytics", "analytics");
        DependencyInjector.requestInjection(this, "AndroidContext", "context");
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        
        initialize();
    }
    
    private void initialize() {
        // This helper is the purchases-updated listener, so every purchase flow result arrives in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                setBillingAvailable(false);
            }
            
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Availability is set before refreshPurchases, which queries only when it is true,
                // so a failed setup skips the query.
                setBillingAvailable(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
                
                refreshPurchases();
            }
        });
    }
    
    private void refreshPurchases() {
        if (isBillingAvailable()) {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    // The result is handed to the main looper with zero delay, so the notification
                    // or analytics call below runs from that looper.
                    AndroidUtils.runOnMainLooperAfterDelay(new Runnable() {
                        @Override
                        public void run() {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                sendNotificationForPurchases(purchases);
                            } else {
                                // A non-OK query is reported to analytics under this fixed error
                                // id and no notification is posted.
                                analytics.trackError("BillingHelper/QueryPurchaseFailed/nvuw29z");
                                
                                Map<String, Object> eventProperies = new HashMap<String, Object>();
                                eventProperies.put("Source", "BillingHelper");
                                eventProperies.put("Type", "QueryPurchaseFailed");
                                eventProperies.put("ErrorId", "nvuw29z");
                                eventProperies.put("response", Integer.toString(billingResult.getResponseCode()));
                            }
                        }
                    }, 0.0f);
                }
            });
        }
    }
    
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with null purchases fails this test and, not being ITEM_ALREADY_OWNED, ends
        // in the error branch. Unlike the query path, a success here posts directly from the
        // callback without a main-looper hop.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            sendNotificationForPurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The item is already owned, so refresh the purchases
            refreshPurchases();
        } else {
            analytics.trackError("BillingHelper/PurchaseNotCompleted/nfiw83sk");
            
            Map<String, Object> eventProperies = new HashMap<String, Object>();
            eventProperies.put("Source", "BillingHelper");
            eventProperies.put("Type", "PurchaseNotCompleted");
            eventProperies.put("ErrorId", "nfiw83sk");
            eventProperies.put("response", Integer.toString(billingResult.getResponseCode()));
        }
    }
    
    private void sendNotificationForPurchases(List<Purchase> purchases) {
        final Map<String, Object> userInfo = new HashMap<String, Object>();
        userInfo.put(PurchasesKey, purchases);
        notificationCenter.postNotification(PurchasesDidUpdateNotification, this, userInfo);
    }
    
    // The key is stored XOR-encrypted in layers; undo them from the last key to the first
    public String getPublicKey() {
        List<String> keys = Arrays.asList(AndroidUtils.getResourceString(R.string.x_data_bk_1),
                                          AndroidUtils.getResourceString(R.string.x_data_bk_2),
                                          AndroidUtils.getResourceString(R.string.x_data_bk_3),
                                          AndroidUtils.getResourceString(R.string.x_data_bk_4),
                                          AndroidUtils.getResourceString(R.string.x_data_bk_5));
        
        String data = AndroidUtils.getResourceString(R.string.x_data_bk_6);
        
        // Each pass decrypts the previous pass's output with a new XorEncryptor, so the resource
        // order must match the order the layers were applied in; x_data_bk_6 is the data, the
        // other five are keys.
        for (int i = keys.size() - 1; i >= 0; i--) {
            XorEncryptor encryptor = new XorEncryptor(keys.get(i));
            
            data = encryptor.decrypt(data);
        }
        
        return data;
    }
    
    public String generatePurchaseVerification(final String sku) {
        // Returns "random:" plus the Md5Hasher hash of a UUID drawn from a fresh SecureRandom, so
        // each call gives a new value; nothing is stored here, setPurchaseVerification persists
        // one.
        SecureRandom secureRandom = new SecureRandom();
        
        return String.format("random:%s", new Md5Hasher().hash(RandomUtil.randomUuid(secureRandom).toString()));
    }
    
    public String getPurchaseVerification(final String sku) {
        return appKeyValueStore.getString(getPurchaseVerificationKey(sku));
    }
    
    public void setPurchaseVerification(final String sku, final String value) {
        appKeyValueStore.setString(getPurchaseVerificationKey(sku), value);
    }
    
    public void hasPurchase(final String sku, final HasPurchaseListener listener) {
        // Queries without checking isBillingAvailable; whatever the response code, the listener is
        // called once per response, on the main looper.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // A MutableBoolean holder is used because the loop changes a value that the
                // Runnable below captures, and captured locals must be final.
                final MutableBoolean hasPurchase = new MutableBoolean(false);
                
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        // Only the PURCHASED state counts, so a pending purchase of the SKU
                        // reports false; the loop stops at the first match.
                        if (purchase.getSkus().contains(sku) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            hasPurchase.setTrue();
                            
                            break;
                        }
                    }
                } else {
                    // A failed query still reports false to the listener, not an error.
                    logger.warn("Could not check for purchase {}, response code: {}", sku, billingResult.getResponseCode());
                }
                
                AndroidUtils.runOnMainLooperAfterDelay(new Runnable() {
                    @Override
                    public void run() {
                        listener.hasPurchaseResult(sku, hasPurchase.booleanValue());
                    }
                }, 0.0f);
            }
        });
    }
    
    private String getPurchaseVerificationKey(final String sku) {
        // Per-SKU store key shared by the getter and setter; sku "pro" maps to
        // "PurchaseVerification(pro)".
        return String.format("PurchaseVerification(%s)", sku);
    }
    
    public interface HasPurchaseListener {
        public void hasPurchaseResult(String sku, boolean hasPurchase);
    }
    
    //
    // Accessor / Injection Methods
    //
    public void setContext(Context context) {
        this.context = context;
    }
    
    public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
        this.appKeyValueStore = appKeyValueStore;
    }
    
    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }
    
    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
    
    public synchronized boolean isBillingAvailable() {
        return billingAvailable;
    }
    
    private synchronized void setBillingAvailable(boolean billingAvailable) {
        this.billingAvailable = billingAvailable;
    }
    
    public BillingClient getBillingClient() {
        return this.billingClient;
    }
}
