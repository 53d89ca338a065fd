/*
 * Configures the RevenueCat Purchases singleton with the app's API key on construction. It
 * restores purchases and switches advertising off when the remove-ads product is among them. The
 * injection requests come before Purchases.configure, which reads context. Restore results reach
 * an optional SuccessCompletionHandler.
 */
package com.ixdaria.android.subscription;

import android.content.Context;

import com.ixdaria.android.R;
import com.ixdaria.android.util.SuccessCompletionHandler;
import com.ixdaria.cardgame.ui.ads.AdHelper;
import com.ixdaria.dependencies.DependencyInjector;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.models.StoreProduct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets up RevenueCat, through which the app's store products are bought, and restores what the
 * user owns: an owned remove-ads product deactivates advertising.
 */
public class SubscriptionManager {
    private static final Logger logger = LoggerFactory.getLogger("SubscriptionManager");

    private Context context;
    private AdHelper adHelper;

    public SubscriptionManager() {
        DependencyInjector.requestInjection(this, "AndroidAppContext", "context");
        DependencyInjector.requestInjection(this, "AdHelper", "adHelper");
        DependencyInjector.registerObject(this);

        // Purchases.getSharedInstance works only after configure, so getAppUserId and
        // restorePurchases are usable only once an instance has been constructed.
        Purchases.configure(new PurchasesConfiguration.Builder(context, context.getString(R.string.revenue_cat_api_key)).build());
    }

    public String getAppUserId() {
        return Purchases.getSharedInstance().getAppUserID();
    }

    /**
     * The handler, if any, learns whether the owned products could be fetched.
     */
    public void restorePurchases(final SuccessCompletionHandler completionHandler) {
        Purchases.getSharedInstance().restorePurchases(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(CustomerInfo customerInfo) {
                // Ownership is matched by product id against the remove_ads_sku string resource;
                // any other owned products leave advertising as it is.
                if (customerInfo.getAllPurchasedProductIds().contains(context.getString(R.string.remove_ads_sku))) {
                    adHelper.deactivateAdvertising();
                }

                if (completionHandler != null) {
                    // true means the owned products were fetched, even when remove-ads is not
                    // among them.
                    completionHandler.onCompleted(true);
                }
            }

            @Override
            public void onError(PurchasesError error) {
                // Advertising is left as it is when the restore fails.
                logger.warn("Could not restore purchases: {}", error);

                if (completionHandler != null) {
                    completionHandler.onCompleted(false);
                }
            }
        });
    }

    /**
     * Store titles end with the app's name in parentheses, "100 Tokens (Spades+)"; this gives
     * "100 Tokens".
     */
    public static String getTitleWithoutAppName(StoreProduct product) {
        // Only a parenthesised group at the very end goes, with the spaces before it: "Pack (Gold)
        // (Spades+)" gives "Pack (Gold)". A title without one comes back unchanged.
        return product.getTitle().replaceFirst("\\s*\\([^()]*\\)$", "");
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAdHelper(AdHelper adHelper) {
        this.adHelper = adHelper;
    }
}
