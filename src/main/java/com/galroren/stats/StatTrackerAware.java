package com.galroren.stats;

/**
 * An interface for objects that report stats to a StatTracker.
 */
public interface StatTrackerAware {
    void setStatTracker(StatTracker statTracker);
}
