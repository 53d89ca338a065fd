package com.galroren.util;

/**
 * Provides a means of obtaining the system time.
 */
public interface TimeSource {

    /**
     * Implementations return the current time; SystemTimeSource returns epoch milliseconds.
     */
    public long getCurrentTime();
}
