/*
 * Keeps three flags that every callback changes only on the main looper, since each callback is
 * posted to one main-looper handler. The SDK-init notification starts the first request, and the
 * provider's load callback sets adLoaded. Game end sets showPending and retries a failed load, and
 * game start posts a show that needs both flags. Dismissal forwards to the injected delegate and
 * starts the next request, so at most one ad is loaded at a time.
 */
package com.ixdaria.android.ads.controllers;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixdaria.android.ads.FullscreenAdConfiguration;
import com.ixdaria.android.ads.FullscreenAdDelegate;
import com.ixdaria.android.ads.FullscreenAdRequestDelegate;
import com.ixdaria.android.ads.providers.FullscreenAdProvider;
import com.ixdaria.android.ads.providers.networks.AdMobFullscreenAdProvider;
import com.ixdaria.android.ads.providers.networks.LevelPlayFullscreenAdProvider;
import com.ixdaria.android.ads.providers.networks.MaxFullscreenAdProvider;
import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.cardgame.CardGameDebugConstants;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interstitials between games: one is requested once the ad SDKs are up, a game's end makes its
 * show pending, and the next game's start (whether at the table or from the menu) shows it. Each
 * dismissal requests the next one; showing the menu (cancelFullscreenAd) drops a show that a
 * game's start has not made yet, and removing ads stops the controller.
 */
public class FullscreenAdController implements FullscreenAdDelegate, FullscreenAdRequestDelegate {
    private static final Logger logger = LoggerFactory.getLogger("FullscreenAdController");

    private Activity activity;
    private FullscreenAdDelegate fullscreenAdDelegate;
    private FullscreenAdProvider fullscreenAdProvider;
    private FullscreenAdConfiguration fullscreenAdConfiguration;
    private Analytics analytics;
    private NotificationCenter notificationCenter;
    /**
     * Cleared as soon as an ad is shown, so each loaded ad is shown at most once.
     */
    private boolean adLoaded = false;
    private boolean showPending = false;
    /**
     * A failed load is not retried at once; this flag defers the retry to the next game end.
     */
    private boolean loadFailed = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance is kept so that removeCallbacks in cancelFullscreenAd matches the
     * posted show; a fresh method reference would not be equal to it.
     */
    private final Runnable showFullscreenAd = this::showFullscreenAd;

    public FullscreenAdController() {
        DependencyInjector.requestInjection(this, FullscreenAdConfiguration.class);
        DependencyInjector.requestInjection(this, "Analytics", "analytics");
        DependencyInjector.requestInjection(this, "FullscreenAdDelegate", "fullscreenAdDelegate");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "FullscreenAdActivity", "activity");
        DependencyInjector.registerObject(this);

        // notificationCenter is used right after requestInjection, so injection must have filled
        // it by now.
        notificationCenter.addObserver(this, "onAdSDKsDidInitialize", "AdSDKsDidInitializeNotification");
        notificationCenter.addObserver(this, "gameDidEnd", "GameDidEndNotification");
        notificationCenter.addObserver(this, "gameDidStart", "GameDidStartNotification");
        notificationCenter.addObserver(this, "adsWereDeactivated", "AdsWereDeactivated");
    }

    public void onAdSDKsDidInitialize(final Notification notification) {
        runOnMainThread(this::requestFullscreenAd);
    }

    public void gameDidEnd(final Notification notification) {
        runOnMainThread(() -> {
            showPending = true;
            // Example: a load fails mid-game, so loadFailed is true. At game end showPending
            // becomes true and a new request starts, and if it loads before the next game starts,
            // that start shows it.
            if (loadFailed) {
                loadFailed = false;
                requestFullscreenAd();
            }
        });
    }

    public void gameDidStart(final Notification notification) {
        // Posting instead of calling lets cancelFullscreenAd remove the show if the menu is shown
        // before the handler runs it.
        handler.post(showFullscreenAd);
    }

    private void showFullscreenAd() {
        // The debug constant lets the first game start show an ad without a prior game end, but an
        // ad must still be loaded.
        if ((showPending || CardGameDebugConstants.StartGameWithFullscreenAd) && adLoaded) {
            showPending = false;
            // Both flags are cleared before showing, so another game start before the next load
            // shows nothing.
            adLoaded = false;
            cacheEvent("Impression");
            fullscreenAdProvider.showFullscreenAd(activity);
        }
    }

    public void adsWereDeactivated(final Notification notification) {
        // Drops every observation of this object, so no later game end or start reaches it.
        notificationCenter.removeObserver(this);
        cancelFullscreenAd();
    }

    /** Drops a show not made yet; the ad stays pending for the next game's start. */
    public void cancelFullscreenAd() {
        handler.removeCallbacks(showFullscreenAd);
    }

    /**
     * The provider is chosen once, by case-insensitive name ("admob", "max" or "levelplay"); any
     * other name requests nothing.
     */
    private void requestFullscreenAd() {
        // Without either injected value nothing is requested and no retry is flagged, so requests
        // stay off until the next dismissal or SDK-init notification.
        if (fullscreenAdConfiguration == null || activity == null) {
            return;
        }

        // The provider is built on the first request and reused, so a later change of "AdProvider"
        // in the config has no effect.
        if (fullscreenAdProvider == null) {
            String provider = fullscreenAdConfiguration.getProvider();
            if (provider.equalsIgnoreCase("admob")) {
                fullscreenAdProvider = new AdMobFullscreenAdProvider(this, this);
            } else if (provider.equalsIgnoreCase("max")) {
                fullscreenAdProvider = new MaxFullscreenAdProvider(this, this);
            } else if (provider.equalsIgnoreCase("levelplay")) {
                fullscreenAdProvider = new LevelPlayFullscreenAdProvider(this, this);
            } else {
                logger.error("Skipping fullscreen ad request: invalid provider name");
                return;
            }
        }

        fullscreenAdProvider.requestFullscreenAd(fullscreenAdConfiguration, activity);
    }

    // FullscreenAdRequestDelegate
    @Override
    public void onFullscreenAdLoaded() {
        runOnMainThread(() -> {
            adLoaded = true;
            cacheEvent("AdLoaded");
        });
    }

    @Override
    public void onFullscreenAdFailedToLoad() {
        runOnMainThread(() -> {
            // Clearing adLoaded keeps a pending show waiting until a later load succeeds.
            adLoaded = false;
            loadFailed = true;
        });
    }

    // FullscreenAdDelegate
    @Override
    public void fullscreenAdWillShow() {
        runOnMainThread(() -> fullscreenAdDelegate.fullscreenAdWillShow());
    }

    @Override
    public void fullscreenAdWasDismissed() {
        runOnMainThread(() -> {
            fullscreenAdDelegate.fullscreenAdWasDismissed();
            // adLoaded stays false until this new request reports a load.
            requestFullscreenAd();
        });
    }

    private void runOnMainThread(Runnable runnable) {
        handler.post(runnable);
    }

    private void cacheEvent(String eventName) {
        // The provider name is read from the config each time an event is cached.
        analytics.cacheEvent(String.format("Ads/Fullscreen/%s", eventName), new HashMap<String, Object>() {{
            put("Provider", fullscreenAdConfiguration.getProvider());
            put("DeviceModel", Build.MODEL);
        }});
    }

    // Dependency Injection
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFullscreenAdDelegate(FullscreenAdDelegate fullscreenAdDelegate) {
        this.fullscreenAdDelegate = fullscreenAdDelegate;
    }

    public void setFullscreenAdConfiguration(FullscreenAdConfiguration fullscreenAdConfiguration) {
        this.fullscreenAdConfiguration = fullscreenAdConfiguration;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }
}
