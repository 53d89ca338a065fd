// Stand-in for the Firebase Crashlytics SDK (not available here): writes what it is given to the log.
package com.google.firebase.crashlytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirebaseCrashlytics {
    private static final Logger logger = LoggerFactory.getLogger("FirebaseCrashlytics");
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        logger.info(message);
    }

    public void recordException(Throwable throwable) {
        logger.warn("Non-fatal exception", throwable);
    }

    public void setCustomKey(String key, String value) {
        logger.info("Custom key {}={}", key, value);
    }
}
