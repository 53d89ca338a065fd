/*
 * Implements Analytics by writing every call to the SLF4J logger rather than sending it anywhere:
 * errors at error level, everything else at debug level.
 */
package com.ixdaria.android.analytics;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingAnalytics implements Analytics {

    private final static Logger logger = LoggerFactory.getLogger("LoggingAnalytics");

    public void trackEvent(String name, Map<String, Object> params) {
        // An event named exactly "Error" is logged at error level in the same format as
        // trackError. name must be non-null because equals is called on it.
        if (name.equals("Error")) {
            logger.error("Analytics.Error: id={}, params={}", name, params);
        } else {
            logger.debug("Analytics.TrackEvent: name={}, params={}", name, params);
        }
    }

    public void cacheEvent(String name, Map<String, Object> params) {
        logger.debug("Analytics.CacheEvent: name={}, params={}", name, params);
    }

    public void trackError(String id, Map<String, Object> params) {
        logger.error("Analytics.Error: id={}, params={}", id, params);
    }

    public void trackError(String id) {
        logger.error("Analytics.Error: id={}", id);
    }

    public void setUserProperty(String name, String value) {
        logger.debug("Analytics.SetUserProperty: name={}, params={}", name, value);
    }
}
