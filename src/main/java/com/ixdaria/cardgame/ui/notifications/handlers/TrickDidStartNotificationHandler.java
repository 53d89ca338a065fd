/*
 * Starts a new trick by resetting the hand controller's count of cards played in the current
 * trick, then reports the notification finished at once.
 */
package com.ixdaria.cardgame.ui.notifications.handlers;

import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.ui.notifications.GameNotificationHandler;
import com.ixdaria.notification.Notification;

/**
 * A new trick: its cards stack from the table up again.
 */
public class TrickDidStartNotificationHandler<CardGameType extends CardGame<?, ?>> extends GameNotificationHandler<CardGameType> {

    @Override
    protected void handleInternalInsideSceneTransaction(Notification notification) {
        // The count restarts from zero for each trick.
        handController.setCardsPlayedInCurrentTrick(0);

        gameNotificationProcessor.finishedHandlingCurrentNotification(this);
    }

    @Override
    public String getHandledNotificationName() {
        return "TrickDidStartNotification";
    }
}
