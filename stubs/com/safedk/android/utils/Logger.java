// Stand-in for the SafeDK SDK (not available here): writes its messages to the log.
package com.safedk.android.utils;

import org.slf4j.LoggerFactory;

public class Logger {
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger("SafeDK");

    public static void d(String message) {
        logger.debug(message);
    }
}
