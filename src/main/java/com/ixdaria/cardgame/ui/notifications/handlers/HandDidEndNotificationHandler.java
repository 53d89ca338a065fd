package com.ixdaria.cardgame.ui.notifications.handlers;

import com.ixdaria.callbacks.Finishable;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameHand;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.ui.notifications.GameNotificationHandler;
import com.ixdaria.notification.Notification;

/**
 * The hand is scored. Once the app's actions are done, cleanup runs (the app shows the scores
 * there) and the game goes on only when the scores shown for the hand's end are hidden again.
 */
public abstract class HandDidEndNotificationHandler<CardGameType extends CardGame<?, ?>> extends GameNotificationHandler<CardGameType> {

    public abstract Finishable performAppSpecificActions(Notification notification);

    /**
     * True when cards are left in the hand at its end, so they must leave the table.
     */
    public abstract boolean shouldCleanupHandBase(CardGameHand cardGameHand);

    @Override
    protected void handleInternalInsideSceneTransaction(Notification notification) {
        CardGameHand hand = (CardGameHand) notification.getUserInfoKey(CardGameNotifications.UserInfoHandKey);

        scoreDisplayController.updateGameScoreForGame(game);

        if (shouldCleanupHandBase(hand)) {
            handController.cleanupHandBase();
        }

        afterFinished(notification, performAppSpecificActions(notification), () -> {
            cleanup();

            cardGameLifecycleManager.afterScoresHidden(() -> gameNotificationProcessor.finishedHandlingCurrentNotification(this));
        });
    }

    @Override
    public String getHandledNotificationName() {
        return "HandDidEndNotification";
    }
}
