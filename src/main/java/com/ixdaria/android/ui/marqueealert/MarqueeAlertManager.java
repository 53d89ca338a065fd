/*
 * Queues marquee alerts and shows them one at a time on the injected main activity. showMessage
 * builds a fragment and appends it to the pending list. Each fragment's completion callback
 * removes it from the active list and pulls the next pending one. Pausing the main activity
 * terminates the current alert and discards the queue, and messages that arrive while paused only
 * play their sound. Resuming restarts display on the next main-loop pass.
 */
package com.ixdaria.android.ui.marqueealert;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.ixdaria.android.audio.Sound;
import com.ixdaria.android.util.CompletionHandler;
import com.ixdaria.android.view.AstarActivity;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages marquee (or alert) text that can appear over the UI of the game.
 */
public class MarqueeAlertManager {
    /**
     * The paths here only call showNextAlert when this list is empty, so it holds at most one
     * fragment.
     */
    List<MarqueeAlertFragment> activeMessageFragments;
    List<MarqueeAlertFragment> pendingMessageFragments;
    AstarActivity mainActivity;
    NotificationCenter notificationCenter;
    boolean paused = false;

    public MarqueeAlertManager() {
        DependencyInjector.registerObject(this, "MarqueeAlertManager");

        pendingMessageFragments = new ArrayList<>();
        activeMessageFragments = new ArrayList<>();

        // The order matters when an activity is supplied: setMainActivity uses notificationCenter,
        // so notificationCenter must already be set.
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "MainActivity", "mainActivity");
    }

    public void showMessage(CharSequence message, Sound sound) {
        showMessage(message, null, sound);
    }

    public void showMessage(final CharSequence message, final Bitmap image, final Sound sound) {
        // Paused messages are dropped rather than queued; only the sound plays.
        if (paused) {
            // No message while paused; only play the sound.
            if (sound != null) {
                sound.play();
            }
        }
        else {
            final MarqueeAlertFragment frag = new MarqueeAlertFragment();
            frag.setMessage(message);
            frag.setImage(image);
            frag.setSound(sound);
            frag.setCallback(new CompletionHandler() {
                @Override
                public void onCompleted() {
                    // Runs from the fragment's onFinished, and also during pause termination. In
                    // that case showNextAlert does nothing because paused is already true.
                    activeMessageFragments.remove(frag);
                    showNextAlert();
                }
            });

            pendingMessageFragments.add(frag);

            // Otherwise the new alert waits until the current one's callback fires.
            if (activeMessageFragments.size() == 0) {
                showNextAlert();
            }
        }
    }

    protected void showNextAlert() {
        if ((pendingMessageFragments.size() > 0) && !paused) {
            // FIFO: the oldest pending alert is shown first. fromActivity is set only now, so it
            // uses whichever main activity is current at display time.
            MarqueeAlertFragment next = pendingMessageFragments.remove(0);
            activeMessageFragments.add(next);
            next.setFromActivity(mainActivity);
            next.showMarqueeAlert();
        }
    }

    public void mainActivityDidPause(Notification notification) {
        paused = true;
        // Iterate over a copy, since each callback removes its frag from the active list
        for (MarqueeAlertFragment frag : new ArrayList<>(activeMessageFragments)) {
            // Will complete the frag and call its callback
            frag.terminate();
        }
        activeMessageFragments.clear();
        // Anything still queued is discarded, so alerts requested before the pause never show
        // after resume.
        pendingMessageFragments.clear();
    }

    public void mainActivityDidResume(Notification notification) {
        paused = false;
        // Deferred to a later pass of the main looper. It re-checks paused and the active list
        // because a pause or a new showMessage may run in between.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!paused && (activeMessageFragments.size() == 0)) {
                    showNextAlert();
                }
            }
        }, 0);
    }

    public void setMainActivity(AstarActivity activity) {
        if (mainActivity != null) {
            // Both removals target the outgoing activity, before the field is replaced.
            notificationCenter.removeObserver(this, "ActivityDidPauseNotification", mainActivity);
            notificationCenter.removeObserver(this, "ActivityDidResumeNotification", this.mainActivity);
        }

        mainActivity = activity;

        if (mainActivity != null) {
            // Observers are tied to this activity object, so only its pause and resume
            // notifications reach the handlers.
            notificationCenter.addObserver(this, "mainActivityDidPause", "ActivityDidPauseNotification", mainActivity);
            notificationCenter.addObserver(this, "mainActivityDidResume", "ActivityDidResumeNotification", mainActivity);
        }
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
}
