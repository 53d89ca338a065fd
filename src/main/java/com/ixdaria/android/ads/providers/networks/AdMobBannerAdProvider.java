/*
 * Wraps a Google Mobile Ads banner view behind the BannerAdProvider interface and reports its
 * load, click, close and revenue events to the delegates, AdTracker, Firebase and AppsFlyer. The
 * constructor gathers collaborators and decides once whether Amazon bids are attached.
 * buildAndStartAutorefreshingAdView creates, configures and loads one AdView and keeps it in a
 * field. pauseAdRefreshes and resumeAdRefreshes act on that view, and onAdDisposed destroys it so
 * the next build call starts afresh.
 */
package com.ixdaria.android.ads.providers.networks;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.amazon.admob_adapter.APSAdMobCustomEvent;
import com.amazon.admob_adapter.AstarAPSAdMobCustomEvent;
import com.amazon.device.ads.DTBAdUtil;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.ixdaria.android.ads.AdManagementUtil;
import com.ixdaria.android.ads.AdTracker;
import com.ixdaria.android.ads.BannerAdConfiguration;
import com.ixdaria.android.ads.BannerAdDelegate;
import com.ixdaria.android.ads.BannerAdRequestDelegate;
import com.ixdaria.android.ads.R;
import com.ixdaria.android.ads.providers.BannerAdProvider;
import com.ixdaria.android.analytics.AppsFlyerAnalytics;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.android.location.GeoLocationService;
import com.ixdaria.dependencies.DependencyInjector;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galroren.exception.ExceptionHandler;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdMobBannerAdProvider implements BannerAdProvider
{
	private static final Logger logger = LoggerFactory.getLogger("AdMobBannerAdProvider");

	private final static String AmazonEnabled = "AmazonAdMobBannerEnabled_v2";
	private final static String FirebaseImpressionTrackingEnabled = "AdMobBannerFirebaseImpressionTrackingEnabled";
	private static final String AdPlatformName = "AdMob";
	private static final String AdFormatName = "BANNER";

	/**
	 * Listeners call this delegate without a null check, so it must be non-null; bannerAdDelegate
	 * below is checked and may be null.
	 */
	private BannerAdRequestDelegate bannerAdRequestDelegate;
	private BannerAdDelegate bannerAdDelegate;
	private AdTracker adTracker;
	private AdMobAdProviderUtils adMobAdProviderUtils;
	/**
	 * Fixed at construction; later changes to the config flag or location do not affect an
	 * existing provider.
	 */
	private boolean amazonEnabled = false;
	private AppConfig appConfig;
	private FirebaseAnalytics firebaseAnalytics;

	private AdView adView;
	private ExceptionHandler exceptionHandler;

	public AdMobBannerAdProvider(BannerAdRequestDelegate bannerAdRequestDelegate, BannerAdDelegate bannerAdDelegate)
	{
		this.bannerAdRequestDelegate = bannerAdRequestDelegate;
		this.bannerAdDelegate = bannerAdDelegate;

		DependencyInjector.requestInjection(this, AdTracker.class);
		DependencyInjector.requestInjection(this, AdMobAdProviderUtils.class);
		DependencyInjector.requestInjection(this, "ExceptionHandler", "exceptionHandler");
		DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
		DependencyInjector.requestInjection(this, "GoogleFirebaseAnalytics", "firebaseAnalytics");

		// appConfig is read right after the injection requests, so it must already be filled by
		// then.
		appConfig.registerDefaultValue(AmazonEnabled, true);

		GeoLocationService geoLocationService = DependencyInjector.getObjectWithClass(GeoLocationService.class);
		// Amazon is used only when the flag, true by default, is on and the user is outside the
		// European Economic Area.
		amazonEnabled = appConfig.getBoolean(AmazonEnabled) && !geoLocationService.isEuropeanEconomicAreaUser();

		appConfig.registerDefaultValue(FirebaseImpressionTrackingEnabled, true);
	}

	@Override
	public View buildAndStartAutorefreshingAdView(Activity activity, BannerAdConfiguration configuration)
	{
		// The view is built once: later calls return the existing view and ignore the new activity
		// and configuration until onAdDisposed clears the field.
		if(adView == null)
		{
			// Replaces the process-wide request configuration with a default one before loading.
			MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
			adView = new AdView(activity);
			adView.setAdUnitId(getAdUnitId(activity.getResources(), configuration));
			adView.setAdListener(new AdListener()
			{
				@Override
				public void onAdLoaded()
				{
					logger.debug("AdMob.Banner: Ad loaded");
					bannerAdRequestDelegate.onBannerAdLoaded();
					adTracker.adDidLoadForMediator("admob", "admob", "banner", adMobAdProviderUtils.getNetworkInfoMap(adView.getResponseInfo()));
				}

				@Override
				public void onAdFailedToLoad(LoadAdError e)
				{
					logger.info("Ad failed to load: {}", e);
					bannerAdRequestDelegate.onBannerAdFailedToLoad();
				}

				@Override
				public void onAdClicked()
				{
					// The delegate is told before tracking, so a tracking failure in the try block
					// cannot block it.
					if(bannerAdDelegate != null)
					{
						bannerAdDelegate.bannerAdWillBecomeActive();
					}
					try
					{
						// A missing response info or source name throws here, and the catch passes
						// it to the exception handler, skipping the click event.
						final AdapterResponseInfo loadedAdapterResponseInfo = adView.getResponseInfo().getLoadedAdapterResponseInfo();
						AppsFlyerAnalytics.trackEvent("af_ad_click", new HashMap<String, Object>()
						{{
							put("af_adrev_ad_type", AdFormatName);
							put("af_adrev_network_name", AdPlatformName);
							put("af_adrev_mediated_network_name", loadedAdapterResponseInfo.getAdSourceName());
						}});
					}
					catch (Throwable e)
					{
						exceptionHandler.handleException(e);
					}
				}

				@Override
				public void onAdOpened()
				{
				}

				@Override
				public void onAdClosed()
				{
					if(bannerAdDelegate != null)
					{
						bannerAdDelegate.bannerAdFinished();
					}
				}
			});

			adView.setOnPaidEventListener(new OnPaidEventListener()
			{
				@Override
				public void onPaidEvent(AdValue adValue)
				{
					logger.debug("AdMob.Banner: paid event");

					try
					{
						final AdapterResponseInfo loadedAdapterResponseInfo = adView.getResponseInfo().getLoadedAdapterResponseInfo();

						// Read on every paid event rather than cached, so a config change applies
						// to the next impression.
						if(appConfig.getBoolean(FirebaseImpressionTrackingEnabled))
						{
							String mediatedNetwork = loadedAdapterResponseInfo.getAdSourceName();
							String finalNetwork = null;
							// Source names are compared lowercased, so "Google AdMob", "AdMob" or
							// "AdMob Network" all become "admob"; any other name such as a
							// mediated network is logged unchanged.
							if(mediatedNetwork.toLowerCase().equals("google admob") || mediatedNetwork.toLowerCase().equals("admob") || mediatedNetwork.toLowerCase().equals("admob network"))
							{
								finalNetwork = "admob";
							}
							else
							{
								finalNetwork = mediatedNetwork;
							}

							Bundle bundle = new Bundle();
							bundle.putString("ad_platform", AdPlatformName);
							bundle.putString("ad_source", finalNetwork);
							bundle.putString("ad_format", AdFormatName);
							bundle.putString("ad_unit_name", adView.getAdUnitId());
							// Values come in micros, so 2500 micros is logged as 0.0025 in the
							// given currency.
							bundle.putDouble("value", adValue.getValueMicros() / 1000000d);
							bundle.putString("currency", adValue.getCurrencyCode());
							firebaseAnalytics.logEvent("astar_ad_impression", bundle);
						}

						AppsFlyerAnalytics.trackAdRevenue(MediationNetwork.googleadmob, AdFormatName, loadedAdapterResponseInfo.getAdSourceName(), adValue.getValueMicros() / 1000000d, adValue.getCurrencyCode());
						AppsFlyerAnalytics.trackEvent("af_ad_view", new HashMap<String, Object>()
						{{
								put("af_adrev_ad_type", AdFormatName);
								put("af_adrev_network_name", AdPlatformName);
								put("af_adrev_mediated_network_name", loadedAdapterResponseInfo.getAdSourceName());
						}});
					}
					catch (Throwable e)
					{
						exceptionHandler.handleException(e);
					}
				}
			});

			// A screen that fits 728x90 gets a leaderboard; otherwise the standard banner size is
			// used, and getAmazonBundle makes the same choice so both requests match.
			if(AdManagementUtil.screenCanAccommodate728x90())
			{
				adView.setAdSize(AdSize.LEADERBOARD);
			}
			else
			{
				adView.setAdSize(AdSize.BANNER);
			}

			AdRequest.Builder builder = new AdRequest.Builder();
			AdManagementUtil.getSharedInstance().applyAdMobNetworkExtrasBundle(builder);

			if(amazonEnabled)
			{
				Bundle amazonBundle = getAmazonBundle(activity.getResources());
				if (amazonBundle != null)
				{
					// The same Amazon bundle is registered for both custom event classes, so
					// whichever adapter mediation picks finds its extras.
					builder.addNetworkExtrasBundle(APSAdMobCustomEvent.class, amazonBundle);
					builder.addNetworkExtrasBundle(AstarAPSAdMobCustomEvent.class, amazonBundle);
				}
			}

			adView.loadAd(builder.build());
		}

		return adView;
	}

	@Override
	public void pauseAdRefreshes()
	{
		logger.debug("pauseAdRefreshes");
		// Does nothing before the first build or after disposal.
		if(adView != null)
		{
			adView.pause();
		}
	}

	@Override
	public void resumeAdRefreshes()
	{
		logger.debug("resumeAdRefreshes");
		if(adView != null)
		{
			adView.resume();
		}
	}

	@Override
	public void onAdDisposed(View view)
	{
		// Only the view this provider built is torn down; any other view passed in is ignored and
		// the current view stays alive.
		if(view == adView)
		{
			// The listener is removed before destroy so no callback reaches the delegates from a
			// destroyed view.
			adView.setAdListener(null);
			adView.destroy();
			adView = null;
		}
	}

	private String getAdUnitId(Resources resources, BannerAdConfiguration configuration)
	{
		// A "TestAdUnitId" entry in the debug properties overrides the unit id from resources; its
		// value is cast to String.
		if(configuration.getDebugProperties().containsKey("TestAdUnitId"))
		{
			String testAdUnitId = (String)configuration.getDebugProperties().get("TestAdUnitId");
			logger.info("Using test ad unit id: {}", testAdUnitId);
			return testAdUnitId;
		}

		return resources.getString(R.string.ad_unit_id_admob_banner);
	}

	private Bundle getAmazonBundle(Resources resources)
	{
		// Uses the same screen test as the ad size choice, pairing the tablet publisher id with
		// 728x90 and the phone id with 320x50.
		if (AdManagementUtil.screenCanAccommodate728x90())
		{
			return DTBAdUtil.createAdMobBannerRequestBundle(
					resources.getString(R.string.publisher_id_amazon_tablet_728x90),
					728,
					90);
		}
		else
		{
			return DTBAdUtil.createAdMobBannerRequestBundle(
					resources.getString(R.string.publisher_id_amazon_phone_320x50),
					320,
					50);
		}
	}

	/**
	 * The listeners read these fields when each callback runs, so a value set here applies to the
	 * next event of an existing view.
	 */
	public void setExceptionHandler(ExceptionHandler exceptionHandler)
	{
		this.exceptionHandler = exceptionHandler;
	}

	public void setFirebaseAnalytics(FirebaseAnalytics firebaseAnalytics)
	{
		this.firebaseAnalytics = firebaseAnalytics;
	}

	public void setAppConfig(AppConfig appConfig)
	{
		this.appConfig = appConfig;
	}

	public void setAdTracker(AdTracker adTracker)
	{
		this.adTracker = adTracker;
	}

	public void setAdMobAdProviderUtils(AdMobAdProviderUtils adMobAdProviderUtils)
	{
		this.adMobAdProviderUtils = adMobAdProviderUtils;
	}
}
