/*
 * Creates and drives an auto-refreshing LevelPlay banner view, sized 728x90 when the screen allows
 * and 320x50 otherwise, and reports its lifecycle to two delegates and to analytics. When Amazon
 * bidding is enabled, the first build also sends an Amazon request sized the same way, hands any
 * bid to IronSource as "APS" network data, and calls loadAd on the banner again on the first
 * Amazon response. The view, the activity and the Amazon state are shared fields, so
 * buildAndStartAutorefreshingAdView must run before the Amazon callbacks, pause/resume or
 * onAdDisposed have a view to act on. LevelPlay callbacks come back to this same object because it
 * registers itself as the banner listener.
 */
package com.ixdaria.android.ads.providers.networks;

import android.app.Activity;
import android.content.res.Resources;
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
import com.amazon.device.ads.SDKUtilities;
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ironsource.mediationsdk.IronSource;
import com.galroren.exception.ExceptionHandler;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LevelPlayBannerAdProvider implements BannerAdProvider, LevelPlayBannerAdViewListener {
    
    private static final Logger logger = LoggerFactory.getLogger("LevelPlayBannerAdProvider");

    /**
     * Remote config keys; the constructor registers a default of true for each before any of them
     * is read.
     */
    private static final String AmazonEnabled = "AmazonLevelPlayBannerEnabled_v2";
    private static final String FirebaseImpressionTrackingEnabled = "LevelPlayBannerFirebaseImpressionTrackingEnabled";
    private static final String AstarImpressionDuplicateEventsEnabled = "LevelPlayBannerAstarImpressionDuplicateEventsEnabled";

    private BannerAdRequestDelegate bannerAdRequestDelegate;
    private BannerAdDelegate bannerAdDelegate;
    
    private Activity bannerActivity;
    private FrameLayout bannerParent = null;

    private ExceptionHandler exceptionHandler;
    private AppConfig appConfig;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Fixed at construction; rebuilding the view does not re-evaluate it.
     */
    private boolean amazonEnabled = false;
    /**
     * Lets only the first Amazon response, success or failure, trigger the extra banner load.
     */
    private boolean firstAmazonAd = true;
    /**
     * Null until configureAmazon runs, which is how buildAndStartAutorefreshingAdView tells that
     * the Amazon request has already been made.
     */
    private DTBAdSize amazonSize = null;
    private DTBAdRequest amazonAdLoader;

    private LevelPlayBannerAdView adView;


    public LevelPlayBannerAdProvider(BannerAdRequestDelegate requestDelegate, BannerAdDelegate adDelegate) {
        // Injection is requested first because the lines below read appConfig at once; it must be
        // filled by the time these calls return.
        DependencyInjector.requestInjection(this, "ExceptionHandler", "exceptionHandler");
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
        DependencyInjector.requestInjection(this, "GoogleFirebaseAnalytics", "firebaseAnalytics");

        this.bannerAdRequestDelegate = requestDelegate;
        this.bannerAdDelegate = adDelegate;

        appConfig.registerDefaultValue(AmazonEnabled, true);
                
        GeoLocationService geoLocationService = DependencyInjector.getObjectWithClass(GeoLocationService.class);
        // Amazon is on only when the flag is true and the user is outside the EEA, e.g. flag true
        // but an EEA user gives false.
        this.amazonEnabled = appConfig.getBoolean(AmazonEnabled) && !geoLocationService.isEuropeanEconomicAreaUser();

        appConfig.registerDefaultValue(FirebaseImpressionTrackingEnabled, true);
        appConfig.registerDefaultValue(AstarImpressionDuplicateEventsEnabled, true);
    }

    @Override
    public View buildAndStartAutorefreshingAdView(Activity adActivity, BannerAdConfiguration bannerAdConfiguration) {
        // Stored before configureAmazon runs, since that method reads its resources for the Amazon
        // slot ids.
        this.bannerActivity = adActivity;

        String bannerAdUnitId = getAdUnitId(adActivity.getResources(), bannerAdConfiguration);
        
        adView = new LevelPlayBannerAdView(bannerActivity, bannerAdUnitId);
        adView.setBannerListener(this);
        
        // Phone banner size by default; raised to leaderboard size below when the screen fits
        // 728x90.
        int actualAdWidth = 320;
        int actualAdHeight = 50;

        if (AdManagementUtil.screenCanAccommodate728x90()) {
            adView.setAdSize(LevelPlayAdSize.LEADERBOARD);
            actualAdWidth = 728;
            actualAdHeight = 90;
        }
        else {
            adView.setAdSize(LevelPlayAdSize.BANNER);
        }    

        // Runs at most once per provider, because configureAmazon sets amazonSize and a later
        // build sees it as non-null.
        if (amazonEnabled && amazonSize == null) {
            configureAmazon();
        }

        // Explicit layout params matching the requested ad size.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(actualAdWidth, actualAdHeight);
        // FrameLayout.LayoutParams takes raw pixel values, so 320 and 50 are used as pixels here.
        adView.setLayoutParams(layoutParams);

        // Called right away, even when an Amazon request is still pending; the Amazon callback may
        // call loadAd a second time.
        adView.loadAd();

        return adView;
    }

    private void configureAmazon() {
        DTBAdNetworkInfo dtbAdNetworkInfo = new DTBAdNetworkInfo(DTBAdNetwork.UNITY_LEVELPLAY);
        amazonAdLoader = new DTBAdRequest(dtbAdNetworkInfo);

        // Uses the same screen check as the LevelPlay size, so the Amazon slot matches the banner
        // size.
        amazonSize = getAdSize(bannerActivity.getResources());
        
        if (AndroidUtils.isRestrictedStateOptOutUser()) {
            // The CCPA privacy string is attached only for users flagged as restricted-state
            // opt-outs.
            amazonAdLoader.putCustomTarget("us_privacy", AdManagementUtil.getSharedInstance().getIABCCPAPrivacyString());
        }

        amazonAdLoader.setSizes(amazonSize);

        amazonAdLoader.loadAd(new DTBAdCallback() {

            @Override
            public void onFailure(AdError adError) {
                logger.warn("Error loading Amazon banner ad {}", adError);
             
                // A failed bid still gets the one extra load, so the banner reloads whether or not
                // Amazon returned a bid.
                if (firstAmazonAd) {
                    firstAmazonAd = false;
                    adView.loadAd();
                }
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                try {
                    JSONObject amazonPriceData = new JSONObject();
                    // Collects the bid, price point, slot UUID and the size of the first returned
                    // ad into one object for IronSource.
                    amazonPriceData.put("bidInfo", SDKUtilities.getBidInfo(dtbAdResponse));
                    amazonPriceData.put("pricePointEncoded", SDKUtilities.getPricePoint(dtbAdResponse));
                    amazonPriceData.put("uuid", amazonSize.getSlotUUID());
                    amazonPriceData.put("width", dtbAdResponse.getDTBAds().get(0).getWidth());
                    amazonPriceData.put("height", dtbAdResponse.getDTBAds().get(0).getHeight());

                    JSONObject networkDataObject = new JSONObject();
                    // Keyed under the IronSource banner ad unit name and set as network data for
                    // the "APS" network.
                    networkDataObject.put(IronSource.AD_UNIT.BANNER.toString(), amazonPriceData);
                    IronSource.setNetworkData("APS", networkDataObject);
                }
                catch (JSONException e) {
                    // A JSON error is recorded only when Crashlytics is active; in every case the
                    // code goes on to the reload below.
                    if (AndroidUtils.isCrashlyticsActive()) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                
                if (firstAmazonAd) {
                    firstAmazonAd = false;
                    adView.loadAd();
                }
            }
        });
    }

    @Override
    public void onAdDisposed(View destroyedAdView) {
        // Ignores views this provider no longer holds; the listener is cleared before destroy so
        // no further callbacks reach this object, and the field is nulled so pause and resume do
        // nothing afterwards.
        if (destroyedAdView == adView) {
            adView.setBannerListener(null);
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void pauseAdRefreshes() {
        logger.debug("pauseAdRefreshes");
        if (adView != null) {
            adView.pauseAutoRefresh();
        }
    }

    @Override
    public void resumeAdRefreshes() {
        logger.debug("resumeAdRefreshes");
        if (adView != null) {
            adView.resumeAutoRefresh();
        }
    }

    private String getAdUnitId(Resources resources, BannerAdConfiguration bannerAdConfiguration) {
        String adUnitId = null;
        // A "TestAdUnitId" debug property overrides the resource id; its value is cast to String.
        if (bannerAdConfiguration.getDebugProperties().containsKey("TestAdUnitId")) {
            adUnitId = (String)bannerAdConfiguration.getDebugProperties().get("TestAdUnitId");
            logger.info("Using test ad unit id: {}", adUnitId);
        }
        else {
            adUnitId = resources.getString(R.string.publisher_id_level_play_banner);
        }

        return adUnitId;
    }

    private DTBAdSize getAdSize(Resources resources) {
        if (AdManagementUtil.screenCanAccommodate728x90()) {
            String pubId = resources.getString(R.string.publisher_id_amazon_tablet_728x90);
            return new DTBAdSize(728, 90, pubId);
        }        

        String pubId = resources.getString(R.string.publisher_id_amazon_phone_320x50);
        return new DTBAdSize(320, 50, pubId);
    }

    //
    // LevelPlayBannerAdViewListener
    //

    @Override
    public void onAdExpanded(LevelPlayAdInfo levelPlayAdInfo) {
        // Expansion is reported as the banner becoming active, and collapse below as it finishing.
        logger.debug("LevelPlay.Banner: Expanded");
        if (bannerAdDelegate != null) {
            bannerAdDelegate.bannerAdWillBecomeActive();
        }        
    }

    @Override
    public void onAdCollapsed(LevelPlayAdInfo levelPlayAdInfo) {
        logger.debug("LevelPlay.Banner: Collapsed");
        if (bannerAdDelegate != null) {
            bannerAdDelegate.bannerAdFinished();
        }
    }

    @Override
    public void onAdLoaded(LevelPlayAdInfo adInfo) {
        logger.debug("LevelPlay.Banner: Ad loaded");

        // Any error in analytics is passed to the exception handler so the request delegate below
        // is still told that the ad loaded.
        try {
            final String mediatedPlatform = "levelPlay";
            final String adTypeTag = "banner";
            Map<String, Object> adNetworkData = LevelPlayUtils.buildNetworkData(adInfo);
        
            AdNetworkTracker adNetworkTracker = DependencyInjector.getObjectWithClass(AdNetworkTracker.class);
            adNetworkTracker.adDidLoadForMediator(adInfo.getAdNetwork(), mediatedPlatform, adTypeTag, adNetworkData);

            // AdMob networks are reported under the name 'admob'; others keep their network name.
            if (appConfig.getBoolean(FirebaseImpressionTrackingEnabled)) {
                String adFullNetworkName = adInfo.getAdNetwork();
                String adNetwork = adFullNetworkName;
                // The check ignores case, so "Google AdMob" and "AdMob" are both reported as
                // "admob".
                if (adFullNetworkName.toLowerCase().equals("google admob") || adFullNetworkName.toLowerCase().equals("admob")) {
                    adNetwork = "admob";
                }
            
                Bundle bundle = new Bundle();
                bundle.putString("ad_platform", "LevelPlay");
                bundle.putString("ad_source", adNetwork);
                bundle.putString("ad_format", adInfo.getAdFormat());
                bundle.putString("ad_unit_name", adInfo.getAdUnitId());
                // Revenue from LevelPlay is logged with the currency fixed as USD.
                bundle.putDouble("value", adInfo.getRevenue());
                bundle.putString("currency", "USD");

                firebaseAnalytics.logEvent("ad_impression", bundle);

                // Checked only inside the Firebase branch, so this second event is sent only when
                // Firebase impression tracking is also enabled.
                if (appConfig.getBoolean(AstarImpressionDuplicateEventsEnabled)) {
                    firebaseAnalytics.logEvent("astar_ad_impression", bundle);
                }
            }

            // Revenue goes to AppsFlyer under the ironsource mediation network, with the serving
            // network passed as the ad network.
            AppsFlyerAnalytics.trackAdRevenue(MediationNetwork.ironsource,
                                              adInfo.getAdFormat(),
                                              adInfo.getAdNetwork(),
                                              adInfo.getRevenue(),
                                              "USD");

            // Built as an anonymous HashMap subclass whose initializer fills in the three ad
            // revenue fields.
            HashMap<String, Object> eventValues = new HashMap<String, Object>() {
                    {
                        put("af_adrev_ad_type", adInfo.getAdFormat());
                        put("af_adrev_network_name", "LevelPlay");
                        put("af_adrev_mediated_network_name", adInfo.getAdNetwork());
                    }
                };

            AppsFlyerAnalytics.trackEvent("af_ad_view", eventValues);
        }
        catch (Throwable t) {
            exceptionHandler.handleException(t);
        }

        if (bannerAdRequestDelegate != null) {
            bannerAdRequestDelegate.onBannerAdLoaded();
        }
    }

    @Override
    public void onAdDisplayed(LevelPlayAdInfo levelPlayAdInfo) {
        logger.debug("LevelPlay.Banner: clicked");
        if (bannerAdDelegate != null) {
            // Display is forwarded to the ad delegate; the request delegate is told only about
            // load success or failure.
            bannerAdDelegate.bannerAdDidDisplay();
        }
    }

    @Override
    public void onAdClicked(LevelPlayAdInfo adInfo) {
        logger.debug("LevelPlay.Banner: clicked");

        // Same fields as the view event in onAdLoaded, but there is no try/catch here and no
        // delegate is notified.
        HashMap<String, Object> eventValues = new HashMap<String, Object>() {
                {
                    put("af_adrev_ad_type", adInfo.getAdFormat());
                    put("af_adrev_network_name", "LevelPlay");
                    put("af_adrev_mediated_network_name", adInfo.getAdNetwork());
                }
            };

        AppsFlyerAnalytics.trackEvent("af_ad_click", eventValues);
    }

    @Override
    public void onAdLoadFailed(LevelPlayAdError error) {
        logger.debug("LevelPlay.Banner: Ad load failed - {}", error);
        
        if (bannerAdRequestDelegate != null) {
            // Only the request delegate hears of load failures; the ad delegate is not called.
            bannerAdRequestDelegate.onBannerAdFailedToLoad();
        }
    }

    @Override
    public void onAdDisplayFailed(LevelPlayAdInfo levelPlayAdInfo, LevelPlayAdError error) {
        logger.debug("LevelPlay.Banner: Ad display failed - {}", error);
        // A display failure ends the banner session through the same delegate call as a collapse.
        if (bannerAdDelegate != null) {
            bannerAdDelegate.bannerAdFinished();
        }
    }

    @Override
    public void onAdLeftApplication(LevelPlayAdInfo levelPlayAdInfo) {
        // Only logged; no delegate or analytics call is made.
        logger.debug("LevelPlay.Banner: Ad left application");
    }
    
    //
    // DependencyInjection
    //

    public void setExceptionHandler(ExceptionHandler handler)  {
        // Public setters for the three fields named in the constructor's injection requests.
        this.exceptionHandler = handler;
    }

    public void setAppConfig(AppConfig config) {
        this.appConfig = config;
    }

    public void setFirebaseAnalytics(FirebaseAnalytics firebaseAnalytics) {
        this.firebaseAnalytics = firebaseAnalytics;
    }
}
