package com.galroren.util;

/**
 * An interface for objects that have usage for a time source (AKA wrapper for System.currentTimeMillis()).
 */
public interface TimeSourceAware {
    /**
     * Supplies the clock this object reads in place of System.currentTimeMillis.
     */
    public void setTimeSource(TimeSource ts);
}
