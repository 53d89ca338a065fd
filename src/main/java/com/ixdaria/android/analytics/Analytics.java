package com.ixdaria.android.analytics;

import java.util.Map;

/**
 * Event tracking, reached through the "Analytics" global id.
 */
public interface Analytics {

    void trackEvent(String name, Map<String, Object> params);

    void cacheEvent(String name, Map<String, Object> params);

    void trackError(String id, Map<String, Object> params);

    void trackError(String id);

    void setUserProperty(String name, String value);
}
