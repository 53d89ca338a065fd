package com.ixdaria.android.ads;

import android.os.Build;

import com.ixdaria.android.config.AppConfig;
import com.ixdaria.dependencies.DependencyInjector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The banner settings of the current config: the mediation provider ("AdProvider": admob, max or
 * levelplay) and the device models that get no banner ("BannerAdsDisabledDeviceModels" in the
 * "AdsV3" map). Debug properties such as "TestAdUnitId" are set by the ad tester.
 */
public class BannerAdConfiguration {
    private final Map<String, Object> debugProperties = new HashMap<>();
    private AppConfig appConfig;

    public BannerAdConfiguration() {
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
    }

    public String getProvider() {
        return appConfig.getString("AdProvider");
    }

    public boolean isBannerAdsEnabledForDevice() {
        Map<String, Object> adsConfig = (Map<String, Object>) appConfig.getObject("AdsV3");
        List<String> disabledModels = adsConfig == null ? null : (List<String>) adsConfig.get("BannerAdsDisabledDeviceModels");

        return disabledModels == null || !disabledModels.contains(Build.MODEL);
    }

    public Map<String, Object> getDebugProperties() {
        return debugProperties;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }
}
