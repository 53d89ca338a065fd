/*
 * Implements StatTracker with empty bodies, so code holding a tracker can report without checks
 * while nothing is recorded.
 */
package com.galroren.stats;

import java.util.Map;

/**
 * Discards everything it is given.
 */
public class BlackHoleStatTracker implements StatTracker {

    @Override
    public void trackEvent(String name, int count, Map<String, String> tags) {
    }

    @Override
    public void trackThreadPerformanceStart(String name, Map<String, String> tags) {
    }

    @Override
    public void trackThreadPerformanceEnd(String name) {
    }
}
