/*
 * Decides from two stored keys and two debug switches whether ads run, and records the remove-ads
 * purchase. The constructor reads isAdvertisingActive once, so whether the banner and fullscreen
 * controllers exist is fixed at that moment and not revisited here. deactivateAdvertising instead
 * stores the flag and posts "AdsWereDeactivated" for observers to react to.
 */
package com.ixdaria.cardgame.ui.ads;

import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.ads.controllers.BannerAdController;
import com.ixdaria.android.ads.controllers.FullscreenAdController;
import com.ixdaria.cardgame.CardGameDebugConstants;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.NotificationCenter;

/**
 * Whether the game shows ads: not once the remove-ads purchase has been made
 * ("AdvertisingRemovedKey"), nor until a temporary removal ends ("ASTemporaryRemoveAdsEndDate",
 * epoch milliseconds). While ads are active at the start, it makes the banner and fullscreen ad
 * controllers.
 */
public class AdHelper {
    public static final String AdvertisingRemovedKey = "AdvertisingRemovedKey";
    public static final String TemporaryRemoveAdsEndDateKey = "ASTemporaryRemoveAdsEndDate";

    private AppKeyValueStore appKeyValueStore;
    private NotificationCenter notificationCenter;

    public AdHelper() {
        // isAdvertisingActive below reads appKeyValueStore, so the store has to be in place by the
        // time the check runs.
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.registerObject(this);

        if (isAdvertisingActive()) {
            // Only the banner controller is registered under a name, so other objects can look it
            // up; the fullscreen controller is only constructed.
            DependencyInjector.registerObject(new BannerAdController(), "BannerAdController");
            new FullscreenAdController();
        }
    }

    public boolean isAdvertisingActive() {
        // The disable switch is tested first, so with both debug switches set ads are off.
        if (CardGameDebugConstants.AdvertisingDisabled) {
            return false;
        }
        if (CardGameDebugConstants.AdvertisingEnabled) {
            return true;
        }

        // Both conditions must hold: no purchase and the temporary end passed; with end date 5000
        // and the clock at 5000 the `<=` holds, so ads return exactly at the stored end.
        return !appKeyValueStore.getBoolean(AdvertisingRemovedKey)
                && appKeyValueStore.getLong(TemporaryRemoveAdsEndDateKey) <= System.currentTimeMillis();
    }

    public void deactivateAdvertising() {
        // Only the permanent flag is set; the temporary end date is left as it is.
        appKeyValueStore.setBoolean(AdvertisingRemovedKey, true);
        notificationCenter.postNotification("AdsWereDeactivated", this, null);
    }

    public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
        this.appKeyValueStore = appKeyValueStore;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
}
