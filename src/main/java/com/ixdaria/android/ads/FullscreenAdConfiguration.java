package com.ixdaria.android.ads;

import com.ixdaria.android.config.AppConfig;
import com.ixdaria.dependencies.DependencyInjector;

import java.util.HashMap;
import java.util.Map;

/**
 * The fullscreen ad settings of the current config: the mediation provider ("AdProvider": admob,
 * max or levelplay). Debug properties such as "TestAdUnitId" are set by the ad tester.
 */
public class FullscreenAdConfiguration {
    private final Map<String, Object> debugProperties = new HashMap<>();
    private AppConfig appConfig;

    public FullscreenAdConfiguration() {
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
    }

    public String getProvider() {
        return appConfig.getString("AdProvider");
    }

    public Map<String, Object> getDebugProperties() {
        return debugProperties;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }
}
