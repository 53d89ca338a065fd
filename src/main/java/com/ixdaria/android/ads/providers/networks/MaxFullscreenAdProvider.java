/*
 * Loads and shows AppLovin MAX interstitial ads, and can run an Amazon bid before the MAX load.
 * The constructor gets its collaborators by injection and reads the config flags once. Each
 * requestFullscreenAd builds a new MaxInterstitialAd. While firstAmazonAd is still true and Amazon
 * is enabled, loadAd waits for the Amazon callback; after that, loads start at once. The MAX
 * listener callbacks pass load, show and dismiss outcomes to the two delegates and report
 * impressions and revenue. showFullscreenAd expects a finished load; without one it reports a
 * dismissal straight away.
 */
package com.ixdaria.android.ads.providers.networks;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.ads.AdManagementUtil;
import com.ixdaria.android.ads.AdNetworkTracker;
import com.ixdaria.android.ads.FullscreenAdConfiguration;
import com.ixdaria.android.ads.FullscreenAdDelegate;
import com.ixdaria.android.ads.FullscreenAdRequestDelegate;
import com.ixdaria.android.ads.R;
import com.ixdaria.android.ads.providers.FullscreenAdProvider;
import com.ixdaria.android.analytics.AppsFlyerAnalytics;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.android.location.GeoLocationService;
import com.ixdaria.dependencies.DependencyInjector;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galroren.exception.ExceptionHandler;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own MaxAdListener, so every interstitial it creates reports back to the callbacks
 * below, and through them to the request and display delegates.
 */
public class MaxFullscreenAdProvider implements FullscreenAdProvider, MaxAdListener {

    private static final Logger logger = LoggerFactory.getLogger("MaxFullscreenAdProvider");

    /**
     * Remote config keys; true is registered as the default for each one in the constructor.
     */
    private static final String FirebaseImpressionTrackingEnabled = "Max.Fullscreen.FirebaseImpressionTrackingEnabled";
    private static final String AstarImpressionDuplicateEventsEnabled = "Max.Fullscreen.AstarImpressionDuplicateEventsEnabled";

    private static final String AmazonEnabled = "AmazonMaxFullscreenEnabled_v2";
    private static final String AmazonVideoEnabled = "AmazonMaxFullscreenVideoEnabled";

    private FullscreenAdRequestDelegate fullscreenAdRequestDelegate;
    private FullscreenAdDelegate fullscreenAdDelegate;

    private ExceptionHandler exceptionHandler;
    private AppConfig appConfig;

    private FirebaseAnalytics firebaseAnalytics;

    private MaxInterstitialAd interstitialAd;

    /**
     * Set once in the constructor from config and the geo service, so later config changes do not
     * reach an existing instance.
     */
    private boolean amazonEnabled = false;
    private boolean amazonVideoEnabled = false;
    /**
     * Stays true until the first Amazon callback clears it. Until then, every request goes through
     * configureAmazonAndLoad.
     */
    private boolean firstAmazonAd = true;
    private DTBAdRequest amazonAdLoader;
    private DTBAdSize amazonSize = null;

    public MaxFullscreenAdProvider(FullscreenAdRequestDelegate fullscreenAdRequestDelegate, FullscreenAdDelegate fullscreenAdDelegate) {
        // These injections must fill the fields right away, because appConfig is used a few lines
        // below; the setters near the end are the targets.
        DependencyInjector.requestInjection(this, "ExceptionHandler", "exceptionHandler");
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
        DependencyInjector.requestInjection(this, "GoogleFirebaseAnalytics", "firebaseAnalytics");

        this.fullscreenAdRequestDelegate = fullscreenAdRequestDelegate;
        this.fullscreenAdDelegate = fullscreenAdDelegate;

        appConfig.registerDefaultValue(FirebaseImpressionTrackingEnabled, true);
        appConfig.registerDefaultValue(AstarImpressionDuplicateEventsEnabled, true);
        appConfig.registerDefaultValue(AmazonEnabled, true);
        appConfig.registerDefaultValue(AmazonVideoEnabled, true);

        // Amazon is only used when enabled in config and the user is outside the EEA
        GeoLocationService geoLocationService = DependencyInjector.getObjectWithClass(GeoLocationService.class);
        // Example: config true but an EEA user gives false, and Amazon is skipped for this
        // instance's lifetime.
        amazonEnabled = appConfig.getBoolean(AmazonEnabled) && !geoLocationService.isEuropeanEconomicAreaUser();
        amazonVideoEnabled = appConfig.getBoolean(AmazonVideoEnabled);
    }

    @Override
    public void requestFullscreenAd(FullscreenAdConfiguration adConfiguration, Activity passedInActivity) {
        // Determine phone vs tablet ad unit
        String adUnitId = getAdUnitId(passedInActivity.getResources(), adConfiguration);
        // Replaces any earlier interstitial, so later callbacks and showFullscreenAd act only on
        // the newest request.
        interstitialAd = new MaxInterstitialAd(adUnitId, passedInActivity);
        interstitialAd.setListener(this);

        // On the Amazon path loadAd is not called here; the Amazon callback calls it after
        // attaching the bid result.
        if (amazonEnabled && firstAmazonAd) {
            configureAmazonAndLoad(passedInActivity);
        }
        else {
            interstitialAd.loadAd();
        }
    }

    @Override
    public void showFullscreenAd(Activity passedInActivity) {
        // With no ready ad, the show is reported as a dismissal so the caller's flow can continue,
        // and Crashlytics gets a non-fatal record if it is active.
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd(passedInActivity);
        }
        else {
            if (AndroidUtils.isCrashlyticsActive()) {
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Attempt to show fullscreen ad when not ready."));
            }

            if (fullscreenAdDelegate != null) {
                fullscreenAdDelegate.fullscreenAdWasDismissed();
            }
        }
    }

    private String getAdUnitId(Resources resources, FullscreenAdConfiguration configuration) {
        // A TestAdUnitId debug property overrides the resource IDs; its value must be a String or
        // the cast throws.
        if (configuration.getDebugProperties().containsKey("TestAdUnitId")) {
            String testAdUnitId = (String)configuration.getDebugProperties().get("TestAdUnitId");
            logger.info("Using test ad unit id: {}", testAdUnitId);
            return testAdUnitId;
        }
        else {
            // Screens that fit a 728x90 banner use the tablet unit; all others use the phone unit.
            return AdManagementUtil.screenCanAccommodate728x90() ? resources.getString(R.string.publisher_id_max_tablet_fullscreen) :
                    resources.getString(R.string.publisher_id_max_phone_fullscreen);
        }
    }

    /* MaxAdListener Delegate Methods */

    @Override
    public void onAdLoaded(MaxAd ad) {
        logger.debug("Max.Interstitial: DidLoad");

        // Tracker failures go to the exception handler so the request delegate below is still told
        // the load finished.
        try {
            AdNetworkTracker adNetworkTracker = DependencyInjector.getObjectWithClass(AdNetworkTracker.class);
            adNetworkTracker.adDidLoadForMediator(ad.getNetworkName(), "max", "fullscreen", MaxUtils.buildNetworkData(ad));
        }
        catch (Throwable e) {
            exceptionHandler.handleException(e);
        }

        if (fullscreenAdRequestDelegate != null) {
            fullscreenAdRequestDelegate.onFullscreenAdLoaded();
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        logger.debug("Max.Interstitial: DidShow");

        try {
            // Notify AdNetworkTracker
            AdNetworkTracker adNetworkTracker = DependencyInjector.getObjectWithClass(AdNetworkTracker.class);
            adNetworkTracker.adDidDisplay("max", ad.getNetworkName(), "fullscreen", MaxUtils.buildNetworkData(ad));

            // Send impression event to Firebase
            if (appConfig.getBoolean(FirebaseImpressionTrackingEnabled)) {
                String adNetworkName = ad.getNetworkName();

                // Matching ignores case, so "Google AdMob" and "AdMob" both become "admob"; other
                // network names pass through unchanged.
                if (adNetworkName.toLowerCase().equals("google admob") || adNetworkName.toLowerCase().equals("admob")) {
                    adNetworkName = "admob";
                }

                Bundle bundle = new Bundle();
                bundle.putString("ad_platform", "appLovin");
                bundle.putString("ad_source", adNetworkName);
                bundle.putString("ad_format", ad.getFormat().getLabel());
                bundle.putString("ad_unit_name", ad.getAdUnitId());
                // MAX revenue is sent as the event value, with USD as the fixed currency.
                bundle.putDouble("value", ad.getRevenue());
                bundle.putString("currency", "USD");
                firebaseAnalytics.logEvent("ad_impression", bundle);

                // When enabled, the same bundle is logged again under a second event name.
                if (appConfig.getBoolean(AstarImpressionDuplicateEventsEnabled)) {
                    firebaseAnalytics.logEvent("astar_ad_impression", bundle);
                }
            }

            // AppsFlyer
            AppsFlyerAnalytics.trackAdRevenue(MediationNetwork.applovinmax, ad.getFormat().getLabel(), ad.getNetworkName(), ad.getRevenue(), "USD");
            // The double-brace HashMap is an anonymous subclass that captures ad for the three
            // fields.
            AppsFlyerAnalytics.trackEvent("af_ad_view", new HashMap<String, Object>() {{
                put("af_adrev_ad_type", ad.getFormat().getLabel());
                put("af_adrev_network_name", "AppLovin");
                put("af_adrev_mediated_network_name", ad.getNetworkName());
            }});
        }
        catch (Throwable e) {
            exceptionHandler.handleException(e);
        }

        // Runs even if any tracking above threw, because the try block catches Throwable first.
        if (fullscreenAdDelegate != null) {
            fullscreenAdDelegate.fullscreenAdWillShow();
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        logger.debug("Max.Interstitial: DidClose");
        if (fullscreenAdDelegate != null) {
            fullscreenAdDelegate.fullscreenAdWasDismissed();
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        logger.debug("Max.Interstitial: Clicked");

        // AppsFlyer
        AppsFlyerAnalytics.trackEvent("af_ad_click", new HashMap<String, Object>() {{
            put("af_adrev_ad_type", ad.getFormat().getLabel());
            put("af_adrev_network_name", "AppLovin");
            put("af_adrev_mediated_network_name", ad.getNetworkName());
        }});
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        logger.debug("Max.Interstitial: DidFailToLoad");
        // The delegate is told of the failure; no retry or Amazon step happens here.
        if (fullscreenAdRequestDelegate != null) {
            fullscreenAdRequestDelegate.onFullscreenAdFailedToLoad();
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        logger.debug("Max.Interstitial: Fail Show - {}", error);
        // A display failure is passed on as a dismissal, the same signal showFullscreenAd sends
        // when no ad is ready.
        if (fullscreenAdDelegate != null) {
            fullscreenAdDelegate.fullscreenAdWasDismissed();
        }
    }

    /* Injection Methods */

    public void setExceptionHandler(ExceptionHandler handler) {
        this.exceptionHandler = handler;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public void setFirebaseAnalytics(FirebaseAnalytics firebaseAnalytics) {
        this.firebaseAnalytics = firebaseAnalytics;
    }

    /* Amazon Methods */

    private void configureAmazonAndLoad(Activity passedInActivity) {
        // Register the Amazon request for the MAX network
        DTBAdNetworkInfo networkInfo = new DTBAdNetworkInfo(DTBAdNetwork.MAX);
        // A fresh Amazon request is built for each call and kept in amazonAdLoader.
        amazonAdLoader = new DTBAdRequest(networkInfo);

        // Determine ad size before configuring targeting
        amazonSize = getAdSize(passedInActivity.getResources());

        // Setup restricted state targeting if applicable
        if (AndroidUtils.isRestrictedStateOptOutUser()) {
            // For opted-out users in restricted states, the CCPA privacy string from
            // AdManagementUtil is sent as the "us_privacy" custom target.
            amazonAdLoader.putCustomTarget("us_privacy", AdManagementUtil.getSharedInstance().getIABCCPAPrivacyString());
        }

        amazonAdLoader.setSizes(amazonSize);
        // Both outcomes attach their result to the interstitial as a local extra parameter and
        // then start the MAX load. The interstitialAd field is read when the callback runs, so the
        // newest interstitial receives it.
        amazonAdLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // Pass the Amazon error on to MAX
                MaxFullscreenAdProvider.this.interstitialAd.setLocalExtraParameter("amazon_ad_error", adError);

                // Only the first callback to arrive triggers loadAd and clears the flag. After
                // that, requestFullscreenAd no longer asks Amazon.
                if (MaxFullscreenAdProvider.this.firstAmazonAd) {
                    // Prevent multiple loads
                    MaxFullscreenAdProvider.this.firstAmazonAd = false;
                    MaxFullscreenAdProvider.this.interstitialAd.loadAd();
                }
            }

            @Override
            public void onSuccess(DTBAdResponse adResponse) {
                // Pass the Amazon response on to MAX
                MaxFullscreenAdProvider.this.interstitialAd.setLocalExtraParameter("amazon_ad_response", adResponse);

                if (MaxFullscreenAdProvider.this.firstAmazonAd) {
                    // Prevent multiple loads
                    MaxFullscreenAdProvider.this.firstAmazonAd = false;
                    MaxFullscreenAdProvider.this.interstitialAd.loadAd();
                }
            }
        });
    }

    private DTBAdSize getAdSize(Resources resources) {
        // Chooses by screen class and the video flag. For example, tablet with video gives
        // DTBVideo(9999, 9999) with the tablet video slot, and phone with video gives
        // DTBVideo(480, 320). Without video, each screen class gets a static interstitial slot.
        if (AdManagementUtil.screenCanAccommodate728x90() && !amazonVideoEnabled) {
            return new DTBAdSize.DTBInterstitialAdSize(resources.getString(R.string.publisher_id_amazon_tablet_fullscreen_static));
        }
        else if (!AdManagementUtil.screenCanAccommodate728x90() && !amazonVideoEnabled) {
            return new DTBAdSize.DTBInterstitialAdSize(resources.getString(R.string.publisher_id_amazon_phone_fullscreen_static));
        }
        else if (AdManagementUtil.screenCanAccommodate728x90() && amazonVideoEnabled) {
            return new DTBAdSize.DTBVideo(9999, 9999, resources.getString(R.string.publisher_id_amazon_tablet_fullscreen_video));
        }
        else if (!AdManagementUtil.screenCanAccommodate728x90() && amazonVideoEnabled) {
            return new DTBAdSize.DTBVideo(480, 320, resources.getString(R.string.publisher_id_amazon_phone_fullscreen_video));
        }
        else {
            return null;
        }
    }
}
