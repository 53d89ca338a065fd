/*
 * Starts a hand by updating the score display with the hand carried in the notification, then
 * finishes immediately without waiting on any animation.
 */
package com.ixdaria.cardgame.ui.notifications.handlers;

import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameHand;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.ui.notifications.GameNotificationHandler;
import com.ixdaria.notification.Notification;

/**
 * A new hand: the players' boxes on the table show the new hand.
 */
public class HandDidStartNotificationHandler<CardGameType extends CardGame<?, ?>> extends GameNotificationHandler<CardGameType> {

    @Override
    protected void handleInternalInsideSceneTransaction(Notification notification) {
        CardGameHand hand = (CardGameHand) notification.getUserInfoKey(CardGameNotifications.UserInfoHandKey);

        scoreDisplayController.updateScoreForHand(hand, false);

        // Finished synchronously; the next notification starts in a later main looper turn.
        gameNotificationProcessor.finishedHandlingCurrentNotification(this);
    }

    @Override
    public String getHandledNotificationName() {
        return "HandDidStartNotification";
    }
}
