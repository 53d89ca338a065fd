package com.ixdaria.spades.view;

import android.os.Handler;
import android.os.Looper;

import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.action.PassAction;
import com.ixdaria.cardgame.ui.view.GameplayDialogLifecycleManager;
import com.ixdaria.notification.Notification;
import com.galroren.util.Factory;

/**
 * Tracks for each hand whether the local player has seen their cards, so the dialog is not offered
 * again after they have.
 */
public class BlindNilDialogLifecyleManager extends GameplayDialogLifecycleManager<SpadesGame> implements BlindNilDialogDelegate {
    boolean cardsShown;
    boolean bidding;

    /**
     * Class constructor
     */
    public BlindNilDialogLifecyleManager(Factory<BlindNilDialog> dialogFactory) {
        super(dialogFactory);

        // Both flags reset at the start of each hand, so every new hand offers blind nil again.
        notificationCenter.addObserver(this, "onHandStarted", "HandDidStartNotification");
    }

    public synchronized void resetGraphics(Notification notification) {
        super.resetGraphics(notification);

        cardsShown = false;
        bidding = false;
    }

    /**
     * Called by NotificationCenter when the current hand starts
     *
     * @param notification Notification
     */
    public synchronized void onHandStarted(final Notification notification) {
        cardsShown = false;
        bidding = false;
    }

    /**
     * Called by CardGame to show the dialog, when the player choses "see cards" or when it is
     * their turn to bid.
     */
    public synchronized void showDialog() {
        // Reuses the last bidding state.
        showDialog(bidding);
    }

    public synchronized void showDialog(boolean bidding) {
        this.bidding = bidding;

        // Once the cards have been seen, blind nil is no longer possible: a bidding call passes
        // automatically, and a non-bidding call does nothing.
        if (cardsShown) {
            if (bidding) {
                // We're in the bidding phase, but we already saw our cards. Just send in a pass action.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        final PassAction passAction = new PassAction();
                        game.playAction(passAction);
                    }
                });
            }
        } else {
            super.showDialog();
        }
    }


    /**
     * Updates the dialog's bidding state before showing it on the main thread.
     */
    protected synchronized void showDialogOnMainThread() {
        // An existing dialog is reused, so its bidding state must be refreshed each time it is
        // shown.
        if (dialog != null) {
            ((BlindNilDialog)dialog).setBidding(bidding);
        }

        super.showDialogOnMainThread();
    }

    @Override
    protected synchronized void createDialog() {
        // A newly created dialog starts with bidding false, so the current state is applied right
        // after creation.
        super.createDialog();

        ((BlindNilDialog)dialog).setBidding(bidding);
    }

    /**
     * Called when the player taps the "See Cards" button.
     */
    public synchronized void onSeeCards(final BlindNilDialog dialog) {
        // Only reached outside bidding, because during bidding the dialog plays a pass instead of
        // calling the delegate.
        cardsShown = true;
    }
}
