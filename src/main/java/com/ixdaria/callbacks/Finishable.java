package com.ixdaria.callbacks;

/**
 * Something that finishes once. afterFinished runs the runnable when it finishes, or at once if it
 * already has.
 */
public interface Finishable {

    void afterFinished(Runnable runnable);

    boolean isFinished();
}
