/*
 * Delivers in-app token purchases to a token service, then consumes them with the billing client
 * once the service accepts them. Purchase-update notifications are queued and processed only when
 * the app configuration is initialized, either as they arrive or when the configuration-update
 * notification fires, because the token product ids come from that configuration. Each matching
 * purchase goes to completePurchase, which consumes it on success and otherwise shows an alert and
 * reports to analytics.
 */
package com.ixdaria.multiplayer.ui;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.ixdaria.accountclient.TokenService;
import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.android.billing.BillingHelper;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.android.util.SuccessCompletionHandler;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerUiDelegate;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TokenPurchaseManager {

    private NotificationCenter notificationCenter;
    private Analytics analytics;
    private BillingHelper billingHelper;
    private TokenService tokenService;
    private AppConfig appConfig;
    private MultiplayerUiDelegate<?> multiplayerUIDelegate;

    /**
     * Holds purchase notifications received before the token product ids could be read; it is
     * emptied at the end of every processing pass.
     */
    private List<Notification> pendingPurchaseNotifications;

    public TokenPurchaseManager() {
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "Analytics", "analytics");
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
        DependencyInjector.requestInjection(this, "TokenService", "tokenService");
        DependencyInjector.requestInjection(this, "BillingHelper", "billingHelper");
        DependencyInjector.requestInjection(this, "MultiplayerUIDelegate", "multiplayerUIDelegate");
        DependencyInjector.registerObject(this);

        // Created before subscribing, so any notification delivered after subscription finds the
        // list ready.
        pendingPurchaseNotifications = new ArrayList<>();

        notificationCenter.addObserver(this, "purchasesDidUpdate", "BillingHelperPurchasesDidUpdateNotification");
        notificationCenter.addObserver(this, "appConfigDidUpdate", "AppConfigDidUpdateNotification");
    }

    public void purchasesDidUpdate(Notification notification) {
        // Every notification is queued first, so immediate and deferred processing share one path.
        pendingPurchaseNotifications.add(notification);

        // Example: an update that arrives before the configuration loads stays queued, and the
        // later AppConfigDidUpdateNotification drains it.
        if (appConfig.isInitialized()) {
            handlePendingPurchaseNotifications();
        }
    }

    public void appConfigDidUpdate(Notification notification) {
        // Drains the queue on every configuration update; with an empty queue nothing happens.
        handlePendingPurchaseNotifications();
    }

    public void handlePendingPurchaseNotifications() {
        for (final Notification notification : pendingPurchaseNotifications) {
            // Read again for each notification; if the configuration has no token id list, that
            // notification is dropped by the clear below without being processed.
            List<String> tokenProductIds = (List<String>) appConfig.getObject("TokenAndroidProductIds");
            if (tokenProductIds != null) {
                List<Purchase> purchases = (List<Purchase>) notification.getUserInfoKey("PurchasesKey");
                for (final Purchase purchase : purchases) {
                    // Only the first product id of each purchase is checked, so a purchase that
                    // lists a token id in a later position does not match.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && tokenProductIds.contains(purchase.getSkus().get(0))) {
                        completePurchase(purchase);
                    }
                }
            }
        }

        // Clearing once after the loop avoids changing the list while it is being iterated.
        pendingPurchaseNotifications.clear();
    }

    protected void completePurchase(final Purchase purchase) {
        // The service is told about the purchase before anything is consumed, so a purchase is
        // consumed only after the service reports success.
        tokenService.completeTokenPurchase(purchase, new SuccessCompletionHandler() {
            @Override
            public void onCompleted(boolean success) {
                if (success) {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

                    // Consuming lets the same token product be bought again; a consume failure is
                    // only recorded and not retried here.
                    billingHelper.getBillingClient().consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                analytics.trackError("AddTokens/FailedToConsumePurchase/ndikjwe783");
                                Map<String,Object> userInfo = new HashMap<>();
                                userInfo.put("Source", "AddTokens");
                                userInfo.put("Type", "FailedToConsumePurchase");
                                userInfo.put("ErrorId", "ndikjwe783");
                                userInfo.put("response", Integer.toString(billingResult.getResponseCode()));
                                userInfo.put("sku", purchase.getSkus().get(0));
                                analytics.trackEvent("Error", userInfo);
                            }
                        }
                    });
                }
                else {
                    // The purchase is not consumed on this branch, so it stays owned in the
                    // billing client.
                    multiplayerUIDelegate.displayAlert(null, "Sorry, there was an error sending your purchase to the server, but it's safely stored on your device and will be re-sent when possible.");
                    analytics.trackError("AddTokens/FailedToSubmitPurchase/dbdkw988f");
                    Map<String,Object> userInfo = new HashMap<>();
                    userInfo.put("Source", "AddTokens");
                    userInfo.put("Type", "FailedToSubmitPurchase");
                    userInfo.put("ErrorId", "dbdkw988f");
                    userInfo.put("sku", purchase.getSkus().get(0));
                    analytics.trackEvent("Error", userInfo);
                }
            }
        });
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    public void setBillingHelper(BillingHelper billingHelper) {
        this.billingHelper = billingHelper;
    }

    public void setTokenService(TokenService tokenService) {
        this.tokenService = tokenService;
    }

    public void setMultiplayerUIDelegate(MultiplayerUiDelegate<?> multiplayerUIDelegate) {
        this.multiplayerUIDelegate = multiplayerUIDelegate;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }
}
