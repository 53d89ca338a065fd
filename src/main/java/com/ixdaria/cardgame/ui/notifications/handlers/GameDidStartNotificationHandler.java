/*
 * Starts a game: the subclass tracks the options, the score display is reset for the game, and the
 * notification is finished at once since nothing here waits for an animation.
 */
package com.ixdaria.cardgame.ui.notifications.handlers;

import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.ui.notifications.GameNotificationHandler;
import com.ixdaria.notification.Notification;

/**
 * A new game: its options are tracked and the scores cleared.
 */
public abstract class GameDidStartNotificationHandler<CardGameType extends CardGame<?, ?>> extends GameNotificationHandler<CardGameType> {

    protected abstract void trackGameOptionsUsed(CardGameType game);

    @Override
    protected void handleInternalInsideSceneTransaction(Notification notification) {
        trackGameOptionsUsed(game);

        scoreDisplayController.resetScores(game);

        // Finishing inside the transaction is fine because the processor only schedules the next
        // notification for a later looper turn.
        gameNotificationProcessor.finishedHandlingCurrentNotification(this);
    }

    @Override
    public String getHandledNotificationName() {
        return "GameDidStartNotification";
    }
}
