package com.ixdaria.callbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Finished when every Finishable added to it has finished; an empty set counts as finished.
 * afterFinished runs at once on a finished set, else when the last member finishes, on that
 * member's thread. A member added later makes the set wait again.
 */
public class FinishableSet implements Finishable {

    private final List<Runnable> runnables = new ArrayList<Runnable>();
    private int unfinishedCount;
    private String name;

    public void add(Finishable finishable) {
        synchronized (this) {
            unfinishedCount++;
        }

        finishable.afterFinished(this::memberFinished);
    }

    private void memberFinished() {
        synchronized (this) {
            unfinishedCount--;
        }

        runIfEmpty();
    }

    /**
     * Runs the waiting runnables if no member is unfinished.
     */
    public void runIfEmpty() {
        List<Runnable> toRun;

        synchronized (this) {
            if (unfinishedCount > 0) {
                return;
            }

            toRun = new ArrayList<Runnable>(runnables);
            runnables.clear();
        }

        for (Runnable runnable : toRun) {
            runnable.run();
        }
    }

    @Override
    public void afterFinished(Runnable runnable) {
        synchronized (this) {
            if (unfinishedCount > 0) {
                runnables.add(runnable);
                return;
            }
        }

        runnable.run();
    }

    @Override
    public synchronized boolean isFinished() {
        return unfinishedCount == 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return String.format("FinishableSet(%s, %d unfinished)", name, unfinishedCount);
    }
}
