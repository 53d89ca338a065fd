/*
 * Queues messages and shows them one after another over the main activity's content view.
 * showMessage appends to pendingMessages, and showNextMessageIfIdle takes the head of the queue
 * only when nothing is showing and the activity is set. It builds the view and chains three steps:
 * a grow-in, a delayed fade-out, and a cleanup that removes the view, runs the completion handler
 * and tries the next message. setMainActivity also restarts the queue, so messages sent earlier
 * wait in order.
 */
package com.ixdaria.cardgame.ui.reveal;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdaria.android.util.CompletionHandler;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.dependencies.DependencyInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows messages, each with an optional custom view above its text, over the "MainActivity": one
 * at a time, in order. A message opens out, lingers, fades away, and then its completion handler
 * runs.
 */
public class RevealMessageManager {

    private static class RevealMessage {
        String message;
        View customView;
        RevealMessageOptions options;
        CompletionHandler completionHandler;
    }

    private final List<RevealMessage> pendingMessages = new ArrayList<RevealMessage>();
    /**
     * True from the moment a message leaves the queue until its fade-out ends; this keeps a second
     * message from overlapping the first.
     */
    private boolean showing;
    private Activity mainActivity;

    public RevealMessageManager() {
        DependencyInjector.registerObject(this, "RevealMessageManager");
        DependencyInjector.requestInjection(this, "MainActivity", "mainActivity");
    }

    public void showMessage(String message, View customView, RevealMessageOptions options, CompletionHandler completionHandler) {
        RevealMessage revealMessage = new RevealMessage();
        revealMessage.message = message;
        revealMessage.customView = customView;
        // A null options falls back to the defaults, so later steps read options without a null
        // check.
        revealMessage.options = options != null ? options : new RevealMessageOptions();
        revealMessage.completionHandler = completionHandler;

        pendingMessages.add(revealMessage);

        showNextMessageIfIdle();
    }

    private void showNextMessageIfIdle() {
        // With no activity yet, messages stay queued until setMainActivity calls back here.
        if (showing || mainActivity == null || pendingMessages.isEmpty()) {
            return;
        }

        showing = true;

        final RevealMessage revealMessage = pendingMessages.remove(0);
        final RevealMessageOptions options = revealMessage.options;
        final ViewGroup contentView = mainActivity.findViewById(android.R.id.content);
        final View messageView = LayoutInflater.from(mainActivity).inflate(R.layout.reveal_message, contentView, false);

        ((TextView) messageView.findViewById(R.id.revealMessageText)).setText(revealMessage.message);

        if (revealMessage.customView != null) {
            ViewGroup customViewContainer = messageView.findViewById(R.id.revealCustomViewContainer);
            customViewContainer.addView(revealMessage.customView, new FrameLayout.LayoutParams(options.getCustomViewWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The view starts invisible and squashed to zero width so that the first animation grows
        // it into view.
        messageView.setAlpha(0f);
        messageView.setScaleX(0f);
        contentView.addView(messageView);

        if (options.getCustomSound() != null) {
            options.getCustomSound().play();
        }

        messageView.post(new Runnable() {
            @Override
            public void run() {
                // This runs inside post, after layout, because the heights read here are zero
                // before the view is laid out. For example, a 1000-pixel content view, a 0.5
                // centre and a 200-pixel message give 1000*0.5 - 100 = 400.
                messageView.setTranslationY(contentView.getHeight() * options.getMessageYCenterPositionRelative() - messageView.getHeight() / 2f);

                messageView.animate().alpha(1f).scaleX(1f).setDuration(options.getAnimationLength()).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The fade-out waits lingerTime before it starts, so with the default
                        // options a message is on screen for about 500 + 2000 + 500 ms.
                        messageView.animate().alpha(0f).setStartDelay(options.getLingerTime()).setDuration(options.getAnimationLength()).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                contentView.removeView(messageView);
                                // This is cleared before the completion handler runs, so a handler
                                // that calls showMessage starts its message at once, and the call
                                // below then finds showing set and returns.
                                showing = false;

                                if (revealMessage.completionHandler != null) {
                                    revealMessage.completionHandler.onCompleted();
                                }

                                showNextMessageIfIdle();
                            }
                        });
                    }
                });
            }
        });
    }

    public void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;

        showNextMessageIfIdle();
    }
}
