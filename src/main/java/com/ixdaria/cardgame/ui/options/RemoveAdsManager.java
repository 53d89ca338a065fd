/*
 * Reacts to billing purchase updates by turning off advertising when a purchase of the remove-ads
 * product arrives, then acknowledging that purchase with the billing client. The constructor asks
 * the dependency injector for its collaborators, registers itself, and subscribes to the
 * purchase-update notification. Each such notification runs purchasesDidUpdate, which filters the
 * purchases and passes each match to completePurchase. A failed acknowledgement is only reported
 * to analytics.
 */
package com.ixdaria.cardgame.ui.options;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.android.billing.BillingHelper;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.cardgame.ui.ads.AdHelper;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoveAdsManager {

    private NotificationCenter notificationCenter;
    private Context context;
    private AdHelper adHelper;
    private Analytics analytics;
    private BillingHelper billingHelper;

    public RemoveAdsManager() {
        // The notification center is used at the end of this constructor, so these injection
        // requests must have filled it by then; the other fields are first used when a
        // notification arrives.
        DependencyInjector.requestInjection(this, "AndroidAppContext", "context");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "AdHelper", "adHelper");
        DependencyInjector.requestInjection(this, "Analytics", "analytics");
        DependencyInjector.requestInjection(this, "BillingHelper", "billingHelper");
        DependencyInjector.registerObject(this);

        // The second argument is the name of the handler method purchasesDidUpdate below, so the
        // two must stay in step.
        notificationCenter.addObserver(this, "purchasesDidUpdate", "BillingHelperPurchasesDidUpdateNotification");
    }

    public void purchasesDidUpdate(Notification notification) {
        // The product id to match comes from a string resource, so changing the product means
        // changing that resource.
        String sku = context.getResources().getString(R.string.remove_ads_sku);

        // The notification must carry a list of purchases under PurchasesKey; an empty list does
        // nothing.
        List<Purchase> purchases = (List<Purchase>) notification.getUserInfoKey("PurchasesKey");
        for (final Purchase purchase : purchases) {
            // Purchases in any state other than PURCHASED are skipped; a purchase that lists the
            // remove-ads id among several products still matches.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getSkus().contains(sku)) {
                completePurchase(purchase);
            }
        }
    }

    protected void completePurchase(final Purchase purchase) {
        // Ads are turned off before acknowledgement and whatever its outcome, and also for
        // purchases that were already acknowledged.
        adHelper.deactivateAdvertising();

        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingHelper.getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // Only a non-OK response is acted on; a successful acknowledgement needs no
                    // further work.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        analytics.trackError("RemoveAdsManager/FailedToAcknowledgePurchase/bziwr8vs");
                        Map<String,Object> userInfo = new HashMap<>();
                        userInfo.put("Source", "RemoveAdsManager");
                        userInfo.put("Type", "FailedToAcknowledgePurchase");
                        userInfo.put("ErrorId", "bziwr8vs");
                        userInfo.put("response", Integer.toString(billingResult.getResponseCode()));
                        // The event records only the first product id of the purchase.
                        userInfo.put("sku", purchase.getSkus().get(0));
                        analytics.trackEvent("Error", userInfo);
                    }
                }
            });
        }
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAdHelper(AdHelper adHelper) {
        this.adHelper = adHelper;
    }

    public void setBillingHelper(BillingHelper billingHelper) {
        this.billingHelper = billingHelper;
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }
}
