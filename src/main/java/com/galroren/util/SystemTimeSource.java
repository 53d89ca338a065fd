package com.galroren.util;

/**
 * A TimeSource implementation that wraps System.currentTimeMillis()
 */
public class SystemTimeSource implements TimeSource {
    @Override
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
