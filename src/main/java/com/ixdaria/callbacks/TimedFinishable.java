package com.ixdaria.callbacks;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Finishes the given number of seconds after it is made, on a timer thread.
 */
public class TimedFinishable extends ManualFinishable {

    private static final ScheduledExecutorService Timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TimedFinishable");
        thread.setDaemon(true);
        return thread;
    });

    public TimedFinishable(float seconds) {
        Timer.schedule(this::done, (long) (seconds * 1000.0f), TimeUnit.MILLISECONDS);
    }
}
