// Stand-in for the AppsFlyer SDK (not available here): writes each event to the log.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppsFlyerLib {
    private static final Logger logger = LoggerFactory.getLogger("AppsFlyerLib");
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        logger.debug("Event {} {}", name, values);
    }
}
