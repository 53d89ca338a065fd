/*
 * Shows and hides one banner ad on top of a tray image inside an injected container, driven by
 * gameplay start/pause notifications and by activity lifecycle notifications. The constructor gets
 * its collaborators from the dependency injector and registers as an observer; the public entry
 * points post to the main looper, where the private OnMainThread methods do all view work. A show
 * lazily creates a network provider chosen by the configured name, builds the ad view, builds the
 * tray container, fades it in and resumes refreshes; a hide fades it out and pauses refreshes. The
 * flags bannerAdVisible and activityPaused are shared by these paths to decide when refreshes may
 * run. Provider callbacks come back through both delegate interfaces and are turned into
 * notifications, analytics events and calls to the injected delegate.
 */
package com.ixdaria.android.ads.controllers;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.ads.BannerAdConfiguration;
import com.ixdaria.android.ads.BannerAdDelegate;
import com.ixdaria.android.ads.BannerAdRequestDelegate;
import com.ixdaria.android.ads.R;
import com.ixdaria.android.ads.providers.BannerAdProvider;
import com.ixdaria.android.ads.providers.networks.AdMobBannerAdProvider;
import com.ixdaria.android.ads.providers.networks.LevelPlayBannerAdProvider;
import com.ixdaria.android.ads.providers.networks.MaxBannerAdProvider;
import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements both delegate interfaces so that each provider, constructed with (this, this),
 * reports its events back to this controller.
 */
public class BannerAdController implements BannerAdDelegate, BannerAdRequestDelegate {
    private static final Logger logger = LoggerFactory.getLogger("BannerAdController");

    private Activity activity;
    private View adView;
    private ViewGroup adTrayContainer;
    private ViewGroup adContainer;
    private ImageView adTrayImageView;
    private BannerAdDelegate bannerAdDelegate;
    private BannerAdProvider bannerAdProvider;
    private BannerAdConfiguration bannerAdConfiguration;
    private Analytics analytics;
    private NotificationCenter notificationCenter;
    /**
     * Records the requested visibility, not the animation state: it becomes true at the start of a
     * show and false at the start of a hide, before any fade runs.
     */
    private boolean bannerAdVisible = false;
    private boolean gameplayPaused = true;
    /**
     * Starts true so that no refresh is resumed until a resume notification for the injected
     * activity arrives.
     */
    private boolean activityPaused = true;

    public BannerAdController() {
        // The observer registrations below dereference notificationCenter, so these injection
        // requests have to have filled it in before they run.
        DependencyInjector.requestInjection(this, BannerAdConfiguration.class);
        DependencyInjector.requestInjection(this, "Analytics", "analytics");
        DependencyInjector.requestInjection(this, "BannerAdDelegate", "bannerAdDelegate");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "BannerAdActivity", "activity");
        DependencyInjector.requestInjection(this, "BannerAdTrayContainer", "adTrayContainer");

        this.notificationCenter.addObserver(this, "onAdSDKsDidInitialize", "AdSDKsDidInitializeNotification");

        this.notificationCenter.addObserver(this, "gameplayDidStart", "GameplayDidStart");
        this.notificationCenter.addObserver(this, "gameplayDidPause", "GameplayDidPause");
        this.notificationCenter.addObserver(this, "onActivityResumed", "ActivityDidResumeNotification");
        this.notificationCenter.addObserver(this, "onActivityPaused", "ActivityDidPauseNotification");
        this.notificationCenter.addObserver(this, "onActivityDestroyed", "ActivityIsBeingDestroyedNotification");
    }

    /**
     * Repeats a show that was requested before the ad SDKs were ready; if no show was requested,
     * nothing is built.
     */
    public void onAdSDKsDidInitialize(final Notification notification) {
        if (bannerAdVisible) {
            showBannerAd();
        }
    }

    public void gameplayDidStart(final Notification notification) {
        // Posting keeps the flag change and the show on the main looper, in the same order as the
        // other posted work.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                gameplayPaused = false;
                showBannerAd();
            }
        });
    }

    public void gameplayDidPause(final Notification notification) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                gameplayPaused = true;
                hideBannerAd(false, null);
            }
        });
    }

    public void onActivityResumed(Notification notification) {
        // Compares by identity with the injected activity, so lifecycle notifications for any
        // other activity are ignored.
        if (notification.getObject() == activity) {
            activityPaused = false;

            // Refreshes are only resumed while a banner is requested; a hidden banner already had
            // its refreshes paused by the hide.
            if (bannerAdVisible && bannerAdProvider != null) {
                bannerAdProvider.resumeAdRefreshes();
            }
        }
    }

    public void onActivityPaused(Notification notification) {
        if (notification.getObject() == activity) {
            activityPaused = true;

            if (bannerAdVisible && bannerAdProvider != null) {
                bannerAdProvider.pauseAdRefreshes();
            }
        }
    }

    public void onActivityDestroyed(Notification notification) {
        // Only releases the ad view and drops the container references; the observers stay
        // registered, unlike in shutdown.
        if (notification.getObject() == activity) {
            cleanupForDestruction();
        }
    }

    @Override
    public void onBannerAdLoaded() {
        // Recorded as the analytics event "Ads/Banner/AdLoaded".
        cacheEvent("AdLoaded");
    }

    @Override
    public void onBannerAdFailedToLoad() {
    }

    /**
     * A null configuration makes this a no-op, leaving the provider and ad view null so a show
     * builds only the tray.
     */
    private void prepareBannerAdIfNeededOnMainThread() {
        if (this.bannerAdConfiguration != null) {
            if (this.bannerAdProvider == null) {
                // Matching ignores case, so "AdMob" or "ADMOB" both select the AdMob provider; an
                // unknown name returns before the device check and leaves both provider and ad
                // view null.
                if (this.bannerAdConfiguration.getProvider().equalsIgnoreCase("admob")) {
                    this.bannerAdProvider = new AdMobBannerAdProvider(this, this);
                } else if (this.bannerAdConfiguration.getProvider().equalsIgnoreCase("max")) {
                    this.bannerAdProvider = new MaxBannerAdProvider(this, this);
                } else if (this.bannerAdConfiguration.getProvider().equalsIgnoreCase("levelplay")) {
                    this.bannerAdProvider = new LevelPlayBannerAdProvider(this, this);
                } else {
                    logger.error("Skipping prepare banner ad: invalid provider name");
                    return;
                }
            }

            // The provider is created even for a disabled device, because this check comes after
            // it; only the ad view is skipped.
            if (!this.bannerAdConfiguration.isBannerAdsEnabledForDevice()) {
                logger.info("Skipping prepare banner ad: banners disabled for device");
                return;
            }

            // The ad view is built once and reused by later shows until cleanup clears it.
            if (adView == null) {
                adView = bannerAdProvider.buildAndStartAutorefreshingAdView(activity, bannerAdConfiguration);
            }
        }
    }

    public void shutdown() {
        // Observers are removed first so no lifecycle or gameplay notification can start a show
        // while teardown runs.
        notificationCenter.removeObserver(this);
        if (adContainer != null) {
            ViewGroup parent = (ViewGroup) adContainer.getParent();
            if (parent != null) {
                parent.removeView(adContainer);
            }
        }
        cleanupForDestruction();
    }

    private void cleanupForDestruction() {
        // The ad view is handed to the provider for disposal and the container references are
        // cleared, so the next show builds a new container and prepare builds a new ad view.
        if (adView != null) {
            if (adContainer != null) {
                adContainer.removeView(adView);
            }
            this.bannerAdProvider.onAdDisposed(adView);
            adView = null;
        }
        adContainer = null;
        adTrayImageView = null;
    }

    public void cancelBannerAds() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {}
       });
    }

    public void showBannerAd() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showBannerAdOnMainThread();
            }
        });
    }

    private void showBannerAdOnMainThread() {
        prepareBannerAdIfNeededOnMainThread();

        // Captured before the flag is set so the fade-in below runs only on a hidden-to-visible
        // change, not on repeated shows.
        boolean wasVisible = bannerAdVisible;
        bannerAdVisible = true;

        // The dp values are only logged; the pixel values below size the ad view.
        int height = AndroidUtils.dimenResourceDp(R.dimen.banner_ad_height);
        int width = AndroidUtils.dimenResourceDp(R.dimen.banner_ad_width);

        int heightPixels = AndroidUtils.dimenResourceInPixels(R.dimen.banner_ad_height);
        int widthPixels = AndroidUtils.dimenResourceInPixels(R.dimen.banner_ad_width);

        logger.debug("Showing {}x{} ad", width, height);

        // Setup the ad tray image view
        if (adContainer == null) {
            // The tray image is added first, so in the FrameLayout the ad view added later is
            // drawn on top of it; the container starts at alpha 0 and appears only through the
            // fade.
            adContainer = new FrameLayout(activity);

            int adTrayWidthPixels = AndroidUtils.dimenResourceInPixels(R.dimen.banner_ad_tray_width);
            int adTrayHeightPixels = AndroidUtils.dimenResourceInPixels(R.dimen.banner_ad_tray_height);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adTrayWidthPixels, adTrayHeightPixels);
            adTrayImageView = new ImageView(activity);
            adTrayImageView.setImageResource(R.drawable.ad_tray);
            adTrayImageView.setLayoutParams(params);
            adTrayImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            adContainer.addView(adTrayImageView);

            params = new FrameLayout.LayoutParams(adTrayWidthPixels, adTrayHeightPixels);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            adTrayContainer.addView(adContainer, params);

            adContainer.setAlpha(0);
        }

        // Send an analytics event indicating we are attempting to display an ad
        Map<String, Object> props = new HashMap<String, Object>() {{
            // Posted on every show, including repeated ones; the provider is "Unknown" when no
            // configuration has arrived yet.
            put("Provider", (bannerAdConfiguration != null ? bannerAdConfiguration.getProvider() : "Unknown")); put("AdType", "Leaderboard");
        }};
        notificationCenter.postNotification("AdDidDisplay", props);

        // Add the ad on top of the tray, but don't do that if it's already showing
        if (adView != null && adView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthPixels, heightPixels);
            params.gravity = Gravity.CENTER_HORIZONTAL;

            logger.debug("BannerAdController - Crash check - adContainer={}, pendingAdView={}", adContainer, adView);

            adContainer.addView(adView, params);
        }

        // Animate in the ad
        if (!wasVisible) {
            // Needed because a finished hide sets the container to GONE, and fading alpha alone
            // would not make it visible again.
            adContainer.setVisibility(View.VISIBLE);

            ViewPropertyAnimator animator = adContainer.animate();
            animator.alpha(1.0f);
            animator.setDuration(500);
            animator.withEndAction(() -> adContainer.setVisibility(View.VISIBLE));
        }

        // With the activity paused, refreshes are left off here and onActivityResumed starts them
        // later, since bannerAdVisible is now true.
        if (!activityPaused && bannerAdProvider != null) {
            bannerAdProvider.resumeAdRefreshes();
        }

        // Recorded as "Ads/Banner/Impression" on every show.
        cacheEvent("Impression");
    }

    /**
     * The completion runs only after the 500 ms fade-out ends, and only if a container exists; if
     * no show ever built one, completed is never run.
     */
    public void hideBannerAd(final boolean removeAd, final Runnable completed) {
        runOnMainThread(() -> hideBannerAdOnMainThread(removeAd, completed));
    }

    private void hideBannerAdOnMainThread(final boolean removeAd, final Runnable completed) {
        bannerAdVisible = false;

        // Animate out the ad
        if (adContainer != null) {
            ViewPropertyAnimator animator = adContainer.animate();
            animator.alpha(0.0f);
            animator.setDuration(500);
            animator.withEndAction(new Runnable() {
                @Override
                public void run() {
                    // Removing the ad view here, after the fade, keeps it visible until the
                    // container is fully transparent.
                    if (removeAd && adContainer != null && adView != null) {
                        adContainer.removeView(adView);
                    }
                    if (adContainer != null) {
                        adContainer.setVisibility(View.GONE);
                    }

                    if (completed != null) {
                        completed.run();
                    }
                }
            });
        }

        if (bannerAdProvider != null) {
            // When the activity is paused, onActivityPaused has already paused refreshes, so they
            // are not paused a second time.
            if (!activityPaused) {
                bannerAdProvider.pauseAdRefreshes();
            }
        }
    }


    /**
     * Stores the delivered view, runs the callback (which must not be null) before any
     * notification, and reports a load only when a view arrived; Width and Height are in dp.
     */
    private void bannerAdRequestCallback(final BannerAdProvider provider, final View adView, final Runnable callback) {
        // This is a request callback, so this is where we can send the ad loaded notification
        this.adView = adView;

        callback.run();

        if (adView != null) {
            logger.debug("Got banner ad from {}", bannerAdConfiguration.getProvider());

            final int finalWidth = AndroidUtils.dimenResourceDp(R.dimen.banner_ad_width);
            final int finalHeight = AndroidUtils.dimenResourceDp(R.dimen.banner_ad_height);
            Map<String, Object> props = new HashMap<String, Object>() {{
                put("Provider", bannerAdConfiguration.getProvider());
                put("AdType", "Leaderboard");
                put("Width", finalWidth);
                put("Height", finalHeight);
            }};
            notificationCenter.postNotification("AdDidLoad", props);
            cacheEvent("AdAvailable");
        }
    }

    // BannerAdDelegate
    @Override
    public void bannerAdDidDisplay() {
        // Provider events may arrive on any thread, so each is posted to the main looper before
        // notifying observers and the injected delegate.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                bannerAdDidDisplayOnMainThread();
            }
        });
    }

    @Override
    public void bannerAdWillBecomeActive() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                bannerAdWillBecomeActiveOnMainThread();
            }
        });
    }

    @Override
    public void bannerAdFinished() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                bannerAdFinishedOnMainThread();
            }
        });
    }

    /**
     * Posts the same "AdDidDisplay" notification as a show does, then forwards to the injected
     * delegate, which must be set.
     */
    private void bannerAdDidDisplayOnMainThread() {
        Map<String, Object> props = new HashMap<String, Object>() {{
            put("Provider", bannerAdConfiguration.getProvider());
            put("AdType", "Leaderboard");
        }};
        notificationCenter.postNotification("AdDidDisplay", props);
        bannerAdDelegate.bannerAdDidDisplay();
    }

    private void bannerAdWillBecomeActiveOnMainThread() {
        Map<String, Object> props = new HashMap<String, Object>() {{
            put("Provider", bannerAdConfiguration.getProvider());
            put("AdType", "Leaderboard");
        }};
        // "AdDidActivate" and "AdDidDeactivate" bracket the period in which the banner is active,
        // between the will-become-active and finished callbacks.
        notificationCenter.postNotification("AdDidActivate", props);
        bannerAdDelegate.bannerAdWillBecomeActive();
    }

    private void bannerAdFinishedOnMainThread() {
        Map<String, Object> props = new HashMap<String, Object>() {{
            put("Provider", bannerAdConfiguration.getProvider());
            put("AdType", "Leaderboard");
        }};
        notificationCenter.postNotification("AdDidDeactivate", props);
        bannerAdDelegate.bannerAdFinished();
    }

    private void runOnMainThread(Runnable runnable) {
        // Always posts, even from the main thread, so the work runs on a later pass of the looper
        // rather than inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void cacheEvent(String eventName) {
        // The name is prefixed, so "Impression" becomes "Ads/Banner/Impression"; device model,
        // manufacturer and product are attached to each event.
        analytics.cacheEvent(String.format("Ads/Banner/%s", eventName), new HashMap<String, Object>() {{
            put("Provider", bannerAdConfiguration == null ? "Unknown" : bannerAdConfiguration.getProvider());
            put("DeviceModel", Build.MODEL);
            put("DeviceManufacturer", Build.MANUFACTURER);
            put("DeviceProduct", Build.PRODUCT);
        }});
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // Resetting the flag means a newly set activity gets no refreshes until its own resume
        // notification arrives.
        activityPaused = true;      // Don't start a refresh until onResume fires
    }

    // Dependency Injection
    public void setBannerAdDelegate(BannerAdDelegate bannerAdDelegate) {
        this.bannerAdDelegate = bannerAdDelegate;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setAnalytics(Analytics analytics) { this.analytics = analytics; }

    public void setBannerAdConfiguration(BannerAdConfiguration bannerAdConfiguration) {
        // A show requested before the configuration arrived is repeated on the main thread so that
        // prepare can now create the provider and ad view.
        this.bannerAdConfiguration = bannerAdConfiguration;

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (bannerAdVisible) {
                    showBannerAdOnMainThread();
                }
            }
        });
    }

    public void setAdTrayContainer(ViewGroup adTrayContainer) {
        this.adTrayContainer = adTrayContainer;
    }
}
