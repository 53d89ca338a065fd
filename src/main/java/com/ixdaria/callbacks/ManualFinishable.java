/*
 * Keeps a runnable list guarded by the object's lock. afterFinished queues a runnable until done()
 * sets finished. done then copies and clears the list and runs the copy outside the lock, so
 * runnables may call back into this object. Runnables added after that run at once, on the
 * caller's thread.
 */
package com.ixdaria.callbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Finishes when done() is called. The waiting runnables run once, on the thread that calls done().
 */
public class ManualFinishable implements Finishable {

    private final List<Runnable> runnables = new ArrayList<Runnable>();
    private boolean finished;

    public void done() {
        List<Runnable> toRun;

        synchronized (this) {
            // A second done() stops here, so no runnable runs twice.
            if (finished) {
                return;
            }

            finished = true;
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
            if (!finished) {
                runnables.add(runnable);
                return;
            }
        }

        runnable.run();
    }

    @Override
    public synchronized boolean isFinished() {
        return finished;
    }
}
