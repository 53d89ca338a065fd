package com.galroren.stats;

import java.util.Map;

/**
 * Records counted events and timings, each under a name with optional tags.
 */
public interface StatTracker {
    void trackEvent(String name, int count, Map<String, String> tags);

    /**
     * Starts timing name on the calling thread; trackThreadPerformanceEnd on the same thread ends it.
     */
    void trackThreadPerformanceStart(String name, Map<String, String> tags);

    void trackThreadPerformanceEnd(String name);
}
