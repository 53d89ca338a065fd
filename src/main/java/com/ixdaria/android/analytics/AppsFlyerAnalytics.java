/*
 * Forwards app events and ad revenue to the AppsFlyer SDK. Each call is gated first by
 * AndroidUtils.isUserInEEA() and then by a boolean config flag. The AppConfig and Application are
 * looked up in DependencyInjector on first use and cached in static fields, so both must be
 * registered there under "AppConfig" and "Application" before the first tracking call. When
 * AppConfig is first fetched, true is registered as the default for all three flags, so logging
 * stays on unless configuration turns it off.
 */
package com.ixdaria.android.analytics;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.dependencies.DependencyInjector;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppsFlyerAnalytics {

    private static final Logger logger = LoggerFactory.getLogger("AppsFlyerAnalytics");

    private static AppConfig appConfig;
    private static Application application;

    private static final String AppsFlyerEventLoggingActiveKey = "AppsFlyerEventLoggingActive";
    private static final String AppsFlyerAdViewClickEventLoggingActiveKey = "AppsFlyerAdViewClickEventLoggingActive";
    private static final String AppsFlyerAdRevenueLoggingActiveKey = "AppsFlyerAdRevenueLoggingActive";

    /**
     * These event names also need the ad view/click flag. Any other name needs only the general
     * event flag.
     */
    private static final List<String> AdViewClickEventNames = new ArrayList<String>() {{
        add("af_ad_view");
        add("af_ad_click");
    }};

    /**
     * Returns silently when gated off. For example, "af_ad_click" is sent only if the EEA check
     * passes and both the event flag and the ad view/click flag are true, while "purchase" needs
     * only the event flag.
     */
    public static void trackEvent(String name, Map<String, Object> params) {
        if (!isAppsFlyerActive() || !isFlagActive(AppsFlyerEventLoggingActiveKey, true)) {
            return;
        }

        if (AdViewClickEventNames.contains(name) && !isFlagActive(AppsFlyerAdViewClickEventLoggingActiveKey, true)) {
            return;
        }

        AppsFlyerLib.getInstance().logEvent(getApplication(), name, params);

        // log
        logger.debug("AppsFlyer.event({}) -> {}", name, params);
    }

    /**
     * adType is sent as the only entry of the extra parameters map, under "ad_type". adCurrency
     * must be a currency code that Currency.getInstance accepts, or that call throws before
     * anything is logged.
     */
    public static void trackAdRevenue(MediationNetwork network, String adType, String monetizationNetwork, Double revenue, String adCurrency) {
        if (!isAppsFlyerActive() || !isFlagActive(AppsFlyerAdRevenueLoggingActiveKey, true)) {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("ad_type", adType);
        AppsFlyerAdRevenue.logAdRevenue(monetizationNetwork,
                network,
                Currency.getInstance(adCurrency),
                revenue,
                map);

        // log
        logger.debug("AppsFlyer.adRevenue({}, {}, {})", adType, monetizationNetwork, revenue);
    }

    private static boolean isAppsFlyerActive() {
        return !AndroidUtils.isUserInEEA();
    }

    /**
     * The first call loads and seeds the config. The result comes from AppConfig.getBoolean, so a
     * remote Firebase value for the key wins over the registered default of true.
     */
    private static boolean isFlagActive(String configKey, boolean defaultValue) {
        if (appConfig == null) {
            setupAppConfig();
        }

        return appConfig.getBoolean(configKey);
    }

    private static void setupAppConfig() {
        appConfig = (AppConfig) DependencyInjector.getObjectWithGlobalId("AppConfig");
        appConfig.registerDefaultValue(AppsFlyerEventLoggingActiveKey, true);
        appConfig.registerDefaultValue(AppsFlyerAdViewClickEventLoggingActiveKey, true);
        appConfig.registerDefaultValue(AppsFlyerAdRevenueLoggingActiveKey, true);
    }

    /**
     * The Application is looked up once and then reused for every logEvent call.
     */
    private static Application getApplication() {
        if (application == null) {
            application = (Application) DependencyInjector.getObjectWithGlobalId("Application");
        }

        return application;
    }
}
