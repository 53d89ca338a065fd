// Stand-in for the Firebase Analytics SDK (not available here): writes each event to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirebaseAnalytics {
    private static final Logger logger = LoggerFactory.getLogger("FirebaseAnalytics");
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        logger.debug("Event {} {}", name, params);
    }
}
