/*
 * Loads and shows AdMob interstitial ads for a request delegate, which hears whether loading
 * worked, and a display delegate, which hears show and dismiss events. The constructor gets its
 * collaborators through dependency injection and reads config once to decide whether Amazon bid
 * extras go on each request, and whether they are static or video. requestFullscreenAd clears any
 * held ad and starts an asynchronous load. On success it keeps the ad, tells the request delegate,
 * and attaches callbacks that report clicks and paid impressions to Firebase and AppsFlyer.
 * showFullscreenAd needs a completed load; without one it records an exception and signals
 * dismissal.
 */
package com.ixdaria.android.ads.providers.networks;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import com.amazon.admob_adapter.APSAdMobCustomEvent;
import com.amazon.admob_adapter.AstarAPSAdMobCustomEvent;
import com.amazon.device.ads.DTBAdUtil;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.ads.AdManagementUtil;
import com.ixdaria.android.ads.AdTracker;
import com.ixdaria.android.ads.FullscreenAdConfiguration;
import com.ixdaria.android.ads.FullscreenAdDelegate;
import com.ixdaria.android.ads.FullscreenAdRequestDelegate;
import com.ixdaria.android.ads.R;
import com.ixdaria.android.ads.providers.FullscreenAdProvider;
import com.ixdaria.android.analytics.AppsFlyerAnalytics;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.android.location.GeoLocationService;
import com.ixdaria.dependencies.DependencyInjector;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galroren.exception.ExceptionHandler;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdMobFullscreenAdProvider implements FullscreenAdProvider {
    private static final Logger logger = LoggerFactory.getLogger("AdMobFullscreenAdProvider");
    private FullscreenAdDelegate fullscreenAdDelegate;
    private FullscreenAdRequestDelegate fullscreenAdRequestDelegate;
    /**
     * Null until a load succeeds, and reset to null at the start of every request.
     */
    private InterstitialAd interstitialAd;
    private AdTracker adTracker;
    private static final String AdPlatformName = "AdMob";
    private static final String AdFormatName = "INTER";
    private ExceptionHandler exceptionHandler;
    private FirebaseAnalytics firebaseAnalytics;
    private AdMobAdProviderUtils adMobAdProviderUtils;
    private AppConfig appConfig;
    /**
     * Config keys; each is given a default of true before it is read.
     */
    private static final String AmazonEnabled = "AmazonAdMobFullscreenEnabled_v2";
    private static final String AmazonVideoEnabled = "AmazonMaxFullscreenVideoEnabled";
    /**
     * Computed once in the constructor, so later config changes do not affect this instance.
     */
    private boolean amazonEnabled = false;
    private boolean amazonVideoEnabled = false;
    private static final String FirebaseImpressionTrackingEnabled = "AdMobFullscreenFirebaseImpressionTrackingEnabled";

    public AdMobFullscreenAdProvider(FullscreenAdRequestDelegate requestDelegate, FullscreenAdDelegate delegate) {
        this.fullscreenAdRequestDelegate = requestDelegate;
        this.fullscreenAdDelegate = delegate;

        // The appConfig field is used just below, so these injection requests must fill it first;
        // otherwise the constructor throws a NullPointerException.
        DependencyInjector.requestInjection(this, AdTracker.class);
        DependencyInjector.requestInjection(this, AdMobAdProviderUtils.class);
        DependencyInjector.requestInjection(this, "ExceptionHandler", "exceptionHandler");
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
        DependencyInjector.requestInjection(this, "GoogleFirebaseAnalytics", "firebaseAnalytics");

        // Registering defaults before reading means a missing config value reads as true.
        this.appConfig.registerDefaultValue(AmazonEnabled, true);
        this.appConfig.registerDefaultValue(AmazonVideoEnabled, true);

        final GeoLocationService geoLocationService = DependencyInjector.getObjectWithClass(GeoLocationService.class);
        // Amazon bids are only requested outside the European Economic Area.
        amazonEnabled = this.appConfig.getBoolean(AmazonEnabled) && !geoLocationService.isEuropeanEconomicAreaUser();

        // Not limited by region, but it only matters when amazonEnabled is true, because
        // getAmazonBundle is called only then.
        amazonVideoEnabled = this.appConfig.getBoolean(AmazonVideoEnabled);

        // Unlike the Amazon flags, this one is read on every paid event rather than cached here.
        this.appConfig.registerDefaultValue(FirebaseImpressionTrackingEnabled, true);
    }

    /* FullscreenAdProvider */
    @Override
    public void requestFullscreenAd(final FullscreenAdConfiguration configuration, final Activity activity) {
        // Dropping the old ad means a show call made while this load is pending takes the "none
        // loaded" path.
        this.interstitialAd = null;

        // Sets an empty request configuration SDK-wide on every request, replacing any
        // configuration set before it.
        final RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        // Get the ad
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdManagementUtil.getSharedInstance().applyAdMobNetworkExtrasBundle(adRequestBuilder);
        // The same Amazon bundle is attached under both custom event classes, so either adapter
        // can read it.
        if (amazonEnabled) {
            final Bundle bundle = getAmazonBundle(activity.getResources());
            if (bundle != null) {
                adRequestBuilder.addNetworkExtrasBundle(APSAdMobCustomEvent.class, bundle);
                adRequestBuilder.addNetworkExtrasBundle(AstarAPSAdMobCustomEvent.class, bundle);
            }
        }

        final AdRequest adRequest = adRequestBuilder.build();

        // The load is asynchronous; exactly one of the two callbacks below reports the result.
        InterstitialAd.load(activity, getAdUnitId(activity.getResources(), configuration), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(final InterstitialAd interstitialAd) {
                logger.debug("AdMob.Interstitial: Loaded");
                // The ad is stored before the delegate is told, so the delegate can call
                // showFullscreenAd right away.
                AdMobFullscreenAdProvider.this.interstitialAd = interstitialAd;
                AdMobFullscreenAdProvider.this.fullscreenAdRequestDelegate.onFullscreenAdLoaded();

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        logger.info("Ad failed to show: {}", adError);
                        // A failure to show is reported as a dismissal, so the display delegate
                        // sees the same end event as after a normal close.
                        AdMobFullscreenAdProvider.this.fullscreenAdDelegate.fullscreenAdWasDismissed();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        fullscreenAdDelegate.fullscreenAdWillShow();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        AdMobFullscreenAdProvider.this.fullscreenAdDelegate.fullscreenAdWasDismissed();
                    }

                    @Override
                    public void onAdClicked() {
                        logger.debug("AdMob.Interstitial: Clicked");

                        // Any throwable, including a NullPointerException from missing response
                        // info, goes to the exception handler and does not reach the SDK callback.
                        try {
                            final AdapterResponseInfo loadedAdapterResponseInfo = interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo();
                            final HashMap<String, Object> data = new HashMap<String, Object>() {{
                                put("af_adrev_ad_type", AdFormatName);
                                put("af_adrev_network_name", AdPlatformName);
                                put("af_adrev_mediated_network_name", loadedAdapterResponseInfo.getAdSourceName());
                            }};
                            AppsFlyerAnalytics.trackEvent("af_ad_click", data);
                        } catch (final Throwable t) {
                            exceptionHandler.handleException(t);
                        }
                    }

                    @Override
                    public void onAdImpression() {

                    }
                });

                interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        logger.debug("AdMob.Interstitial: paid event");

                        try {
                            // Looked up on each paid event and shared by the Firebase and
                            // AppsFlyer reports below.
                            final AdapterResponseInfo loadedAdapterResponseInfo = interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo();

                            if (appConfig.getBoolean(FirebaseImpressionTrackingEnabled)) {
                                String adSource = loadedAdapterResponseInfo.getAdSourceName();
                                {
                                    // The match ignores case, so "AdMob Network" or "Google AdMob"
                                    // both become "admob"; any other source name is logged as
                                    // reported.
                                    if (adSource.toLowerCase().equals("google admob") || adSource.toLowerCase().equals("admob") || adSource.toLowerCase().equals("admob network")) {
                                        adSource = "admob";
                                    }
                                }

                                final Bundle bundle = new Bundle();
                                bundle.putString("ad_platform", AdPlatformName);
                                bundle.putString("ad_source", adSource);
                                bundle.putString("ad_format", AdFormatName);
                                bundle.putString("ad_unit_name", interstitialAd.getAdUnitId());
                                // AdMob reports revenue in micros, so 1_500_000 becomes 1.5 in the
                                // given currency.
                                bundle.putDouble("value", adValue.getValueMicros() / 1_000_000.0);
                                bundle.putString("currency", adValue.getCurrencyCode());

                                firebaseAnalytics.logEvent("astar_ad_impression", bundle);
                            }

                            // AppsFlyer receives the raw ad source name, not the normalized one
                            // sent to Firebase.
                            AppsFlyerAnalytics.trackAdRevenue(MediationNetwork.googleadmob, AdFormatName, loadedAdapterResponseInfo.getAdSourceName(), adValue.getValueMicros() / 1_000_000.0, adValue.getCurrencyCode());

                            final HashMap<String, Object> data = new HashMap<String, Object>() {{
                                put("af_adrev_ad_type", AdFormatName);
                                put("af_adrev_network_name", AdPlatformName);
                                put("af_adrev_mediated_network_name", loadedAdapterResponseInfo.getAdSourceName());
                            }};
                            AppsFlyerAnalytics.trackEvent("af_ad_view", data);
                        } catch (final Throwable t) {
                            exceptionHandler.handleException(t);
                        }
                    }
                });

                // Reported only after both listeners are attached, with network details taken from
                // the ad's response info.
                AdMobFullscreenAdProvider.this.adTracker.adDidLoadForMediator("admob", "admob", "fullscreen", adMobAdProviderUtils.getNetworkInfoMap(interstitialAd.getResponseInfo()));
            }

            @Override
            public void onAdFailedToLoad(final LoadAdError loadAdError) {
                logger.info("Ad failed to load: {}", loadAdError);

                // interstitialAd stays null after a failed load, so a later show goes to the "none
                // loaded" path.
                AdMobFullscreenAdProvider.this.fullscreenAdRequestDelegate.onFullscreenAdFailedToLoad();
            }
        });
    }

    @Override
    public void showFullscreenAd(final Activity activity) {
        // Showing does not clear interstitialAd; only the next request does.
        if (this.interstitialAd != null) {
            this.interstitialAd.show(activity);
            fullscreenAdDelegate.fullscreenAdWillShow();
        } else {
            // The missing ad is recorded as a non-fatal exception only when Crashlytics is active.
            if (AndroidUtils.isCrashlyticsActive()) {
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Attempt to show fullscreen ad when none loaded."));
            }

            // Reporting dismissal lets the caller continue as if an ad had been shown and closed.
            if (this.fullscreenAdDelegate != null) {
                this.fullscreenAdDelegate.fullscreenAdWasDismissed();
            }
        }
    }
    /* /FullscreenAdProvider */

    private String getAdUnitId(final Resources resources, final FullscreenAdConfiguration configuration) {
        // A TestAdUnitId debug property overrides the bundled resource ID; its value is cast to
        // String, so a value of any other type throws ClassCastException.
        if (configuration.getDebugProperties().containsKey("TestAdUnitId")) {
            final String adUnitId = (String)configuration.getDebugProperties().get("TestAdUnitId");
            logger.info("Using test ad unit id: {}", adUnitId);
            return adUnitId;
        } else {
            return resources.getString(R.string.ad_unit_id_admob_fullscreen);
        }
    }

    private Bundle getAmazonBundle(final Resources resources) {
        // The four branches cover screen size (tablet or phone) crossed with static or video. Each
        // branch calls screenCanAccommodate728x90 again, so null is reached only if that call
        // gives different results within one pass.
        if (AdManagementUtil.screenCanAccommodate728x90() && !amazonVideoEnabled) {
            return DTBAdUtil.createAdMobInterstitialRequestBundle(resources.getString(R.string.publisher_id_amazon_tablet_fullscreen_static));
        } else if (!AdManagementUtil.screenCanAccommodate728x90() && !amazonVideoEnabled) {
            return DTBAdUtil.createAdMobInterstitialRequestBundle(resources.getString(R.string.publisher_id_amazon_phone_fullscreen_static));
        } else if (AdManagementUtil.screenCanAccommodate728x90() && amazonVideoEnabled) {
            return DTBAdUtil.createAdMobInterstitialVideoRequestBundle(resources.getString(R.string.publisher_id_amazon_tablet_fullscreen_video));
        } else if (!AdManagementUtil.screenCanAccommodate728x90() && amazonVideoEnabled) {
            return DTBAdUtil.createAdMobInterstitialVideoRequestBundle(resources.getString(R.string.publisher_id_amazon_phone_fullscreen_video));
        }

        return null;
    }

    @Override
    public String toString() {
        // Produces text such as "FullscreenAdProvider(admob, 1b6d3586)", using the identity hash
        // in hex.
        return String.format("FullscreenAdProvider(admob, %s)", Integer.toHexString(this.hashCode()));
    }

    /**
     * These setters allow the collaborators held in fields to be supplied or replaced from outside
     * the class.
     */
    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public void setAdTracker(AdTracker adTracker) {
        this.adTracker = adTracker;
    }
    public void setAdMobAdProviderUtils(AdMobAdProviderUtils adMobAdProviderUtils) {
        this.adMobAdProviderUtils = adMobAdProviderUtils;
    }

    public void setFirebaseAnalytics(FirebaseAnalytics firebaseAnalytics) { this.firebaseAnalytics = firebaseAnalytics; }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }
}
