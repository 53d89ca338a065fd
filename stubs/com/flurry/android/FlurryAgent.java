// Stand-in for the Flurry analytics SDK (not available here): writes events and user properties
// to the log.
package com.flurry.android;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlurryAgent {
    private static final Logger logger = LoggerFactory.getLogger("FlurryAgent");

    public static void logEvent(String eventId, Map<String, String> parameters) {
        logger.debug("Event {} {}", eventId, parameters);
    }

    public static class UserProperties {
        public static void set(String name, String value) {
            logger.debug("User property {}={}", name, value);
        }
    }
}
