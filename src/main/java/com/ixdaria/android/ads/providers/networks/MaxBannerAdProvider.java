/*
 * Wraps an AppLovin MAX banner view, optionally paired with an Amazon bid request, so the app's
 * banner code can show and refresh ads through one provider. buildAndStartAutorefreshingAdView
 * creates the view and starts loading; on its first call with Amazon enabled it also sends an
 * Amazon request whose first result is attached to the view before a further load. MAX listener
 * callbacks then report loads, clicks and failures to analytics and to the two delegates. The same
 * single adView field is shared by the build, the Amazon callbacks, refresh control and disposal.
 */
package com.ixdaria.android.ads.providers.networks;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.ads.AdManagementUtil;
import com.ixdaria.android.ads.AdNetworkTracker;
import com.ixdaria.android.ads.BannerAdConfiguration;
import com.ixdaria.android.ads.BannerAdDelegate;
import com.ixdaria.android.ads.BannerAdRequestDelegate;
import com.ixdaria.android.ads.R;
import com.ixdaria.android.ads.providers.BannerAdProvider;
import com.ixdaria.android.analytics.AppsFlyerAnalytics;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.android.location.GeoLocationService;
import com.ixdaria.dependencies.DependencyInjector;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galroren.exception.ExceptionHandler;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaxBannerAdProvider implements BannerAdProvider, MaxAdViewAdListener {

    private static final Logger logger = LoggerFactory.getLogger("MaxBannerAdProvider");

    private static final String FirebaseImpressionTrackingEnabled = "Max.Banner.FirebaseImpressionTrackingEnabled";
    /**
     * Read only when Firebase impression tracking is also on, since its check is nested inside
     * that one.
     */
    private static final String AstarImpressionDuplicateEventsEnabled = "Max.Banner.AstarImpressionDuplicateEventsEnabled";
    private static final String AmazonEnabled = "AmazonMaxBannerEnabled_v2";

    private ExceptionHandler exceptionHandler;
    private AppConfig appConfig;
    private FirebaseAnalytics firebaseAnalytics;
    private BannerAdRequestDelegate bannerAdRequestDelegate;
    private BannerAdDelegate bannerAdDelegate;

    /**
     * Holds the most recently built view; onAdDisposed and the refresh methods act only on this
     * one.
     */
    private MaxAdView adView;
    private FrameLayout bannerParent = null;
    private Activity bannerActivity;
    private DTBAdRequest amazonAdLoader;
    private boolean amazonEnabled = false;
    /**
     * Makes only the first Amazon callback, success or failure, trigger an extra MAX load; later
     * callbacks just replace the stored extra parameter.
     */
    private boolean firstAmazonAd = true;
    /**
     * Non-null once configureAmazon has run, which keeps the Amazon request from being configured
     * again on later builds by this instance.
     */
    private DTBAdSize amazonSize = null;

    public MaxBannerAdProvider(BannerAdRequestDelegate bannerAdRequestDelegate, BannerAdDelegate bannerAdDelegate) {
        // appConfig is read a few lines below, so these injections must have filled the fields
        // before the constructor continues.
        DependencyInjector.requestInjection(this, "ExceptionHandler", "exceptionHandler");
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
        DependencyInjector.requestInjection(this, "GoogleFirebaseAnalytics", "firebaseAnalytics");

        this.bannerAdRequestDelegate = bannerAdRequestDelegate;
        this.bannerAdDelegate = bannerAdDelegate;

        appConfig.registerDefaultValue(AmazonEnabled, true);

        GeoLocationService geoLocationService = DependencyInjector.getObjectWithClass(GeoLocationService.class);
        // Decided once per instance: Amazon is used only when the remote flag is true (default
        // true) and the user is not in the European Economic Area.
        this.amazonEnabled = appConfig.getBoolean(AmazonEnabled) && !geoLocationService.isEuropeanEconomicAreaUser();

        appConfig.registerDefaultValue(FirebaseImpressionTrackingEnabled, true);
        appConfig.registerDefaultValue(AstarImpressionDuplicateEventsEnabled, true);
    }

    @Override
    public View buildAndStartAutorefreshingAdView(Activity activity, BannerAdConfiguration config) {

        bannerActivity = activity;

        String adUnitId = getAdUnitId(activity.getResources(), config);

        adView = new MaxAdView(adUnitId, bannerActivity);
        adView.setListener(this);

        int width;
        int height;
        // The same screen test picks the MAX ad unit and the Amazon slot, so the view size, ad
        // unit and Amazon size stay in step, e.g. 728x90 on a large screen and 320x50 otherwise.
        if (AdManagementUtil.screenCanAccommodate728x90()) {
            width = 728;
            height = 90;
        } else {
            width = 320;
            height = 50;
        }

        // Runs after adView exists because the Amazon callbacks write into adView.
        if (amazonEnabled && amazonSize == null) {
            this.configureAmazon();
        }

        adView.setLayoutParams( new FrameLayout.LayoutParams( width, height ) );
        adView.setBackgroundColor(Color.BLACK);

        // Starts the MAX load right away; when Amazon is configured, its first callback calls
        // loadAd again with the Amazon result attached.
        adView.loadAd();
        return adView;
    }

    private void configureAmazon() {
        // Marks the Amazon request as mediated through MAX.
        DTBAdNetworkInfo adNetworkInfo = new DTBAdNetworkInfo(DTBAdNetwork.MAX);
        amazonAdLoader = new DTBAdRequest(adNetworkInfo);

        amazonSize = getAdSize(bannerActivity.getResources());

        // For opted-out users in restricted states, the IAB CCPA privacy string is sent to Amazon
        // as the us_privacy target.
        if (AndroidUtils.isRestrictedStateOptOutUser()) {
            amazonAdLoader.putCustomTarget("us_privacy", AdManagementUtil.getSharedInstance().getIABCCPAPrivacyString());
        }

        amazonAdLoader.setSizes(amazonSize);

        amazonAdLoader.loadAd(new DTBAdCallback() {

            @Override
            public void onFailure(AdError adError) {
                // The error is still handed to MAX through the same local extra mechanism used for
                // a successful response.
                adView.setLocalExtraParameter("amazon_ad_error", adError);

                if (firstAmazonAd) {
                    firstAmazonAd = false;
                    adView.loadAd();
                }
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                adView.setLocalExtraParameter( "amazon_ad_response", dtbAdResponse );

                if (firstAmazonAd) {
                    firstAmazonAd = false;
                    adView.loadAd();
                }
            }
        });
    }

    @Override
    public void onAdDisposed(View bannerView) {
        // A view other than the current one is ignored, so disposing an old banner leaves the
        // active one running.
        if (bannerView == adView) {
            // Clearing the listener first stops this provider from receiving callbacks for a view
            // that is being destroyed.
            adView.setListener(null);

            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void pauseAdRefreshes() {
        logger.debug("pauseAdRefreshes");

        // Null check covers calls made before any build or after the view was disposed.
        if (adView != null) {
            adView.stopAutoRefresh();
        }
    }

    @Override
    public void resumeAdRefreshes() {
        logger.debug("resumeAdRefreshes");

        if (adView != null) {
            adView.startAutoRefresh();
        }
    }

    private String getAdUnitId(Resources resources, BannerAdConfiguration config) {
        // A TestAdUnitId debug property overrides the resource-based ad unit and must hold a
        // String, or the cast fails.
        if (config.getDebugProperties().containsKey("TestAdUnitId")) {
            String testAdUnit = (String) config.getDebugProperties().get("TestAdUnitId");
            logger.info("Using test ad unit id: {}", testAdUnit);
            return testAdUnit;
        }

        if (AdManagementUtil.screenCanAccommodate728x90()) {
            return resources.getString(R.string.publisher_id_max_tablet_728x90);
        } else {
            return resources.getString(R.string.publisher_id_max_phone_320x50);
        }
    }

    private DTBAdSize getAdSize(Resources resources) {
        if (AdManagementUtil.screenCanAccommodate728x90()) {
            return new DTBAdSize( 728, 90, resources.getString(R.string.publisher_id_amazon_tablet_728x90));
        } else {
            return new DTBAdSize( 320, 50, resources.getString(R.string.publisher_id_amazon_phone_320x50));
        }
    }

    @Override
    public void onAdExpanded(MaxAd maxAd) {
        logger.debug("Max.Banner: Expanded");

        if (bannerAdDelegate != null) {
            bannerAdDelegate.bannerAdWillBecomeActive();
        }
    }

    @Override
    public void onAdCollapsed(MaxAd maxAd) {
        logger.debug("Max.Banner: Collapsed");

        if (bannerAdDelegate != null) {
            bannerAdDelegate.bannerAdFinished();
        }
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) { }

    @Override
    public void onAdHidden(MaxAd maxAd) { }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        logger.debug("Max.Banner: Ad loaded");

        // All tracking is wrapped so any failure goes to the exception handler and the delegate
        // below is still told the ad loaded.
        try {
            AdNetworkTracker tracker = DependencyInjector.getObjectWithClass(AdNetworkTracker.class);
            tracker.adDidLoadForMediator(maxAd.getNetworkName(), "max", "banner", MaxUtils.buildNetworkData(maxAd));

            if (appConfig.getBoolean(FirebaseImpressionTrackingEnabled)) {
                String adSource = maxAd.getNetworkName();
                // Case-insensitive match merges both names into one source, e.g. "Google AdMob"
                // becomes "admob"; any other network name passes through unchanged.
                if (adSource.toLowerCase().equals("google admob") || adSource.toLowerCase().equals("admob")) {
                    adSource = "admob";
                }

                Bundle params = new Bundle();
                params.putString("ad_platform", "appLovin");
                params.putString("ad_source", adSource);
                params.putString("ad_format", maxAd.getFormat().getLabel());
                params.putString("ad_unit_name", maxAd.getAdUnitId());
                // Revenue is reported as is and always labelled USD, here and in the AppsFlyer
                // call below.
                params.putDouble("value", maxAd.getRevenue());
                params.putString("currency", "USD");

                firebaseAnalytics.logEvent("ad_impression", params);

                if (appConfig.getBoolean(AstarImpressionDuplicateEventsEnabled)) {
                    // Sends the same parameters a second time under a separate event name.
                    firebaseAnalytics.logEvent("astar_ad_impression", params);
                }
            }

            AppsFlyerAnalytics.trackAdRevenue(MediationNetwork.applovinmax, maxAd.getFormat().getLabel(), maxAd.getNetworkName(), maxAd.getRevenue(), "USD");
            // Builds the event parameters with an anonymous HashMap subclass whose initializer
            // captures maxAd.
            AppsFlyerAnalytics.trackEvent("af_ad_view", new HashMap<String, Object>() {{
                put("af_adrev_ad_type", maxAd.getFormat().getLabel());
                put("af_adrev_network_name", "AppLovin");
                put("af_adrev_mediated_network_name", maxAd.getNetworkName());
            }});
        } catch (Throwable e) {
            exceptionHandler.handleException(e);
        }

        // Runs whether or not tracking succeeded, since the try block has already caught every
        // Throwable.
        if (bannerAdRequestDelegate != null) {
            bannerAdRequestDelegate.onBannerAdLoaded();
        }
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        logger.debug("Max.Banner: clicked");

        // Click tracking uses the same three AppsFlyer keys as the view event in onAdLoaded.
        AppsFlyerAnalytics.trackEvent("af_ad_click", new HashMap<String, Object>() {{
            put("af_adrev_ad_type", maxAd.getFormat().getLabel());
            put("af_adrev_network_name", "AppLovin");
            put("af_adrev_mediated_network_name", maxAd.getNetworkName());
        }});
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        logger.debug("Max.Banner: Ad load failed - {}", maxError);

        // Load failures go to the request delegate, while display failures go to the banner
        // delegate below.
        if (bannerAdRequestDelegate != null) {
            bannerAdRequestDelegate.onBannerAdFailedToLoad();
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        logger.debug("Max.Banner: Ad display failed - {}", maxError);

        // A display failure is reported to the delegate as the ad finishing, the same call a
        // collapse makes.
        if (bannerAdDelegate != null) {
            bannerAdDelegate.bannerAdFinished();
        }
    }

    /**
     * Setter for the exception handler, which onAdLoaded uses when its tracking throws.
     */
    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public void setFirebaseAnalytics(FirebaseAnalytics firebaseAnalytics) { this.firebaseAnalytics = firebaseAnalytics; }
}
