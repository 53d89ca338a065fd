package com.galroren.exception;

/**
 * Receives exceptions that a caller catches but cannot deal with itself.
 */
public interface ExceptionHandler {
    void handleException(Throwable t);
}
