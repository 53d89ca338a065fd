package com.ixdaria.android;

import com.ixdaria.callbacks.ManualFinishable;

/**
 * A Finishable that finishes on the main looper after a delay.
 */
public class AndroidTimedFinishable extends ManualFinishable {

    public static AndroidTimedFinishable withTime(float seconds) {
        final AndroidTimedFinishable finishable = new AndroidTimedFinishable();

        AndroidUtils.runOnMainLooperAfterDelay(finishable::done, seconds);

        return finishable;
    }
}
