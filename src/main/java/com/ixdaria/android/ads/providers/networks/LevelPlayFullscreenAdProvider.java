/*
 * Loads and shows LevelPlay interstitial ads and, on the first request only, asks Amazon for a bid
 * first and hands it to IronSource as network data before that first interstitial load.
 * requestFullscreenAd builds a fresh LevelPlayInterstitialAd with this object as its listener.
 * Load results go to the request delegate, and display and dismissal events go to the fullscreen
 * delegate. Displays are also reported to the ad network tracker, to Firebase when remote config
 * allows it, and to AppsFlyer. Once an Amazon callback has run, firstAmazonAd stays false, so
 * every later request loads the interstitial directly.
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
import com.amazon.device.ads.SDKUtilities;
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
import com.ironsource.mediationsdk.IronSource;
import com.galroren.exception.ExceptionHandler;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LevelPlayFullscreenAdProvider implements FullscreenAdProvider, LevelPlayInterstitialAdListener {
    private static final Logger logger = LoggerFactory.getLogger(LevelPlayFullscreenAdProvider.class.getSimpleName());

    private ExceptionHandler exceptionHandler;
    private AppConfig appConfig;
    private FullscreenAdRequestDelegate fullscreenAdRequestDelegate;
    private FullscreenAdDelegate fullscreenAdDelegate;
    /**
     * Replaced on every request, so showFullscreenAd always acts on the most recent ad; it stays
     * null until the first request.
     */
    private LevelPlayInterstitialAd interstitialAd;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Remote config keys; the constructor registers true as the default for each before any of
     * them is read.
     */
    private static final String FirebaseImpressionTrackingEnabled = "LevelPlayFullscreenFirebaseImpressionTrackingEnabled";
    private static final String AstarImpressionDuplicateEventsEnabled = "LevelPlayFullscreenAstarImpressionDuplicateEventsEnabled";

    private static final String AmazonEnabled = "AmazonLevelPlayFullscreenEnabled_v2";
    private static final String AmazonVideoEnabled = "AmazonLevelPlayFullscreenVideoEnabled";

    /**
     * Computed once in the constructor, so later config or location changes do not affect this
     * instance.
     */
    private boolean amazonEnabled = false;
    private boolean amazonVideoEnabled = false;
    private DTBAdRequest amazonAdLoader;
    /**
     * True until an Amazon callback runs; while true and Amazon is enabled, the LevelPlay load is
     * deferred to that callback.
     */
    private boolean firstAmazonAd = true;
    /**
     * Kept in a field because the Amazon success callback needs its slot UUID.
     */
    private DTBAdSize amazonSize = null;

    public LevelPlayFullscreenAdProvider(FullscreenAdRequestDelegate requestDelegate, FullscreenAdDelegate delegate) {
        // appConfig is dereferenced a few lines below, so injection must have set it by the time
        // this call returns.
        DependencyInjector.requestInjection(this, "ExceptionHandler", "exceptionHandler");
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
        DependencyInjector.requestInjection(this, "GoogleFirebaseAnalytics", "firebaseAnalytics");

        fullscreenAdRequestDelegate = requestDelegate;
        fullscreenAdDelegate = delegate;

        // Registering defaults before reading means a missing remote value reads as true.
        appConfig.registerDefaultValue(FirebaseImpressionTrackingEnabled, true);
        appConfig.registerDefaultValue(AstarImpressionDuplicateEventsEnabled, true);
        appConfig.registerDefaultValue(AmazonEnabled, true);
        appConfig.registerDefaultValue(AmazonVideoEnabled, true);

        GeoLocationService locationService = DependencyInjector.getObjectWithClass(GeoLocationService.class);
        // Amazon is switched off for European Economic Area users whatever the config says.
        amazonEnabled = appConfig.getBoolean(AmazonEnabled) && !locationService.isEuropeanEconomicAreaUser();
        amazonVideoEnabled = appConfig.getBoolean(AmazonVideoEnabled);
    }

    public void requestFullscreenAd(FullscreenAdConfiguration fullscreenAdConfiguration, Activity currentActivity) {
        String adUnitId = getAdUnitId(currentActivity.getResources(), fullscreenAdConfiguration);

        // Initialize the interstitial ad object and set listeners.
        interstitialAd = new LevelPlayInterstitialAd(adUnitId);
        interstitialAd.setListener(this);

        // With Amazon on, the first request does not load here; the Amazon callback starts the
        // load. Every other request loads at once.
        if (amazonEnabled && firstAmazonAd) {
            configureAmazonAndLoad(currentActivity);
        } else {
            interstitialAd.loadAd();
        }
    }

    public void showFullscreenAd(Activity currentActivity) {
        // If no ad is ready, a non-fatal exception is recorded and a dismissal is reported, so the
        // caller moves on as if the ad had closed.
        if (interstitialAd != null && interstitialAd.isAdReady()) {
            interstitialAd.showAd(currentActivity);
        } else {
            if (AndroidUtils.isCrashlyticsActive()) {
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Attempt to show fullscreen ad when not ready."));
            }

            if (fullscreenAdDelegate != null) {
                fullscreenAdDelegate.fullscreenAdWasDismissed();
            }
        }
    }

    private String getAdUnitId(Resources resources, FullscreenAdConfiguration fullscreenAdConfiguration) {
        String adUnitId = "";

        // A "TestAdUnitId" debug property overrides the resource id; its value is cast to String,
        // so any other type throws ClassCastException.
        if (fullscreenAdConfiguration.getDebugProperties().containsKey("TestAdUnitId")) {
            adUnitId = (String) fullscreenAdConfiguration.getDebugProperties().get("TestAdUnitId");
            logger.info("Using test ad unit id: {}", adUnitId);
        } else {
            adUnitId = resources.getString(R.string.publisher_id_level_play_fullscreen);
        }

        return adUnitId;
    }

    // Picks the Amazon slot by screen size and whether video is enabled.
    private DTBAdSize getAdSize(Resources resources) {
        DTBAdSize adSize = null;

        // The four branches cover each combination of screen size and video flag. For example, a
        // screen too small for 728x90 with video enabled falls to the last branch and gets a
        // 480x320 video slot with the phone video id.
        if (AdManagementUtil.screenCanAccommodate728x90() && !amazonVideoEnabled) {
            adSize = new DTBAdSize.DTBInterstitialAdSize(resources.getString(R.string.publisher_id_amazon_tablet_fullscreen_static));
        } else if (!AdManagementUtil.screenCanAccommodate728x90() && !amazonVideoEnabled) {
            adSize = new DTBAdSize.DTBInterstitialAdSize(resources.getString(R.string.publisher_id_amazon_phone_fullscreen_static));
        } else if (AdManagementUtil.screenCanAccommodate728x90() && amazonVideoEnabled) {
            adSize = new DTBAdSize.DTBVideo(9999, 9999, resources.getString(R.string.publisher_id_amazon_tablet_fullscreen_video));
        } else if (!AdManagementUtil.screenCanAccommodate728x90() && amazonVideoEnabled) {
            adSize = new DTBAdSize.DTBVideo(480, 320, resources.getString(R.string.publisher_id_amazon_phone_fullscreen_video));
        }

        return adSize;
    }

    //
    // Delegate callbacks
    //

    @Override
    public void onAdLoaded(LevelPlayAdInfo adInfo) {
        logger.debug("LevelPlay.Interstitial: DidLoad");

        try {
            AdNetworkTracker adNetworkTracker = DependencyInjector.getObjectWithClass(AdNetworkTracker.class);
            // Tracker failures are caught and passed to the exception handler, so the request
            // delegate is still told the ad loaded.
            adNetworkTracker.adDidLoadForMediator(adInfo.getAdNetwork(), "levelplay", "fullscreen", LevelPlayUtils.buildNetworkData(adInfo));
        } catch (Throwable t) {
            exceptionHandler.handleException(t);
        }

        if (fullscreenAdRequestDelegate != null) {
            fullscreenAdRequestDelegate.onFullscreenAdLoaded();
        }
    }

    @Override
    public void onAdInfoChanged(LevelPlayAdInfo adInfo) {
        logger.debug("LevelPlay.Interstitial: Changed");

        // A changed ad is tracked like a new load.
        try {
            AdNetworkTracker adNetworkTracker = DependencyInjector.getObjectWithClass(AdNetworkTracker.class);
            adNetworkTracker.adDidLoadForMediator(adInfo.getAdNetwork(), "levelplay", "fullscreen", LevelPlayUtils.buildNetworkData(adInfo));
        } catch (Throwable t) {
            exceptionHandler.handleException(t);
        }
    }

    @Override
    public void onAdDisplayed(LevelPlayAdInfo adInfo) {
        logger.debug("LevelPlay.Interstitial: DidShow");

        try {
            AdNetworkTracker adNetworkTracker = DependencyInjector.getObjectWithClass(AdNetworkTracker.class);
            adNetworkTracker.adDidDisplay("levelplay", adInfo.getAdNetwork(), "fullscreen", LevelPlayUtils.buildNetworkData(adInfo));

            // The Firebase impression is logged only when the flag is on. "Google AdMob" or
            // "AdMob", in any letter case, becomes "admob"; other network names pass through as
            // reported.
            if (appConfig.getBoolean(FirebaseImpressionTrackingEnabled)) {
                String adSource = adInfo.getAdNetwork();

                if (adSource.toLowerCase().equals("google admob") || adSource.toLowerCase().equals("admob")) {
                    adSource = "admob";
                }

                Bundle impressionBundle = new Bundle();
                impressionBundle.putString("ad_platform", "LevelPlay");
                impressionBundle.putString("ad_source", adSource);
                impressionBundle.putString("ad_format", adInfo.getAdFormat());
                impressionBundle.putString("ad_unit_name", adInfo.getAdUnitId());
                impressionBundle.putDouble("value", adInfo.getRevenue());
                impressionBundle.putString("currency", "USD");
                firebaseAnalytics.logEvent("ad_impression", impressionBundle);

                // When the duplicate flag is on, the same bundle is logged a second time under a
                // second event name.
                if (appConfig.getBoolean(AstarImpressionDuplicateEventsEnabled)) {
                    firebaseAnalytics.logEvent("astar_ad_impression", impressionBundle);
                }
            }

            // Revenue is reported with IronSource as the mediation network.
            AppsFlyerAnalytics.trackAdRevenue(MediationNetwork.ironsource, adInfo.getAdFormat(), adInfo.getAdNetwork(), adInfo.getRevenue(), "USD");

            // A double-brace anonymous HashMap holds the AppsFlyer fields; it captures adInfo,
            // which is why the parameter must stay effectively final.
            AppsFlyerAnalytics.trackEvent("af_ad_view", new HashMap<String, Object>() {
                {
                    put("af_adrev_ad_type", adInfo.getAdFormat());
                    put("af_adrev_network_name", "LevelPlay");
                    put("af_adrev_mediated_network_name", adInfo.getAdNetwork());
                }
            });

        } catch (Throwable t) {
            // Any tracking failure in this block is handled here, and fullscreenAdWillShow still
            // runs afterwards.
            exceptionHandler.handleException(t);
        }

        if (fullscreenAdDelegate != null) {
            fullscreenAdDelegate.fullscreenAdWillShow();
        }
    }

    @Override
    public void onAdClosed(LevelPlayAdInfo adInfo) {
        logger.debug("LevelPlay.Interstitial: DidClose");

        if (fullscreenAdDelegate != null) {
            fullscreenAdDelegate.fullscreenAdWasDismissed();
        }
    }

    @Override
    public void onAdClicked(LevelPlayAdInfo adInfo) {
        logger.debug("LevelPlay.Interstitial: Clicked");

        // Sends the same three fields as the af_ad_view event, under the click event name.
        AppsFlyerAnalytics.trackEvent("af_ad_click", new HashMap<String, Object>() {
            {
                put("af_adrev_ad_type", adInfo.getAdFormat());
                put("af_adrev_network_name", "LevelPlay");
                put("af_adrev_mediated_network_name", adInfo.getAdNetwork());
            }
        });
    }

    @Override
    public void onAdLoadFailed(LevelPlayAdError adError) {
        logger.debug("LevelPlay.Interstitial: DidFailToLoad {}", adError);

        // The failure is forwarded without the error detail, which only reaches the debug log.
        if (fullscreenAdRequestDelegate != null) {
            fullscreenAdRequestDelegate.onFullscreenAdFailedToLoad();
        }
    }

    @Override
    public void onAdDisplayFailed(LevelPlayAdError adError, LevelPlayAdInfo adInfo) {
        logger.debug("LevelPlay.Interstitial: Fail Show - {}", adError);

        // A display failure is reported as a dismissal, so the caller's flow continues as if the
        // ad had been shown and closed.
        if (fullscreenAdDelegate != null) {
            fullscreenAdDelegate.fullscreenAdWasDismissed();
        }
    }

    //
    // Injected dependencies support
    //

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    public void setAppConfig(AppConfig appConfig) { this.appConfig = appConfig; }

    public void setFirebaseAnalytics(FirebaseAnalytics firebaseAnalytics) { this.firebaseAnalytics = firebaseAnalytics; }

    //
    // Internal "Amazon on LevelPlay" support
    //

    private void configureAmazonAndLoad(Activity currentActivity) {
        // Create a DTBAdNetworkInfo object for LevelPlay mediation.
        DTBAdNetworkInfo dtbAdNetworkInfo = new DTBAdNetworkInfo(DTBAdNetwork.UNITY_LEVELPLAY);

        // Create a DTBAdRequest object with the above DTBAdNetworkInfo object.
        amazonAdLoader = new DTBAdRequest(dtbAdNetworkInfo);

        // Stored in the field rather than a local because onSuccess reads amazonSize.getSlotUUID()
        // later.
        amazonSize = getAdSize(currentActivity.getResources());

        // The CCPA privacy string is attached only for restricted-state opt-out users.
        if (AndroidUtils.isRestrictedStateOptOutUser()) {
            amazonAdLoader.putCustomTarget("us_privacy", AdManagementUtil.getSharedInstance().getIABCCPAPrivacyString());
        }

        // Request the slot chosen for this device.
        amazonAdLoader.setSizes(amazonSize);

        // The callback runs later; until one of its methods runs, the first interstitial is not
        // loaded.
        amazonAdLoader.loadAd(new DTBAdCallback() {
            // onFailure(AdError) provides an error message and AdError object specifying the error type and error code.
            @Override
            public void onFailure(AdError adError) {
                logger.warn("Error loading Amazon fullscreen ad {}", adError);

                // Failure still starts the interstitial load, without Amazon data; the
                // firstAmazonAd check lets this happen only once.
                if (firstAmazonAd) {
                    firstAmazonAd = false;
                    interstitialAd.loadAd();
                }
            }

            // Passes the Amazon bid to IronSource as APS network data before loading the interstitial.
            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                try {
                    // The bid info, encoded price point and slot UUID are nested under the
                    // interstitial ad unit key, matching the layout passed to setNetworkData.
                    JSONObject advancedBiddingInfo = new JSONObject();
                    advancedBiddingInfo.put("bidInfo", SDKUtilities.getBidInfo(dtbAdResponse));
                    advancedBiddingInfo.put("pricePointEncoded", SDKUtilities.getPricePoint(dtbAdResponse));
                    advancedBiddingInfo.put("uuid", amazonSize.getSlotUUID());

                    JSONObject sdkSettings = new JSONObject();
                    sdkSettings.put(IronSource.AD_UNIT.INTERSTITIAL.toString(), advancedBiddingInfo);

                    IronSource.setNetworkData("APS", sdkSettings);
                } catch (JSONException e) {
                    // A JSON failure is only recorded; the load below still runs, without Amazon
                    // network data.
                    if (AndroidUtils.isCrashlyticsActive()) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                // Clearing the flag before loading means later requests skip Amazon and load
                // directly.
                if (firstAmazonAd) {
                    firstAmazonAd = false;
                    interstitialAd.loadAd();
                }
            }
        });
    }
}
