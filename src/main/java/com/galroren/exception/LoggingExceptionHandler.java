package com.galroren.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs each exception with its stack trace as an error.
 */
public class LoggingExceptionHandler implements ExceptionHandler {

    private static final Logger logger = LoggerFactory.getLogger("LoggingExceptionHandler");

    @Override
    public void handleException(Throwable t) {
        logger.error("Exception handled: " + t, t);
    }
}
