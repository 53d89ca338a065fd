/*
 * Handles the end of a player's turn by reading the hand from the notification's user info and
 * refreshing the score display for that hand. It then tells the notification processor it is done
 * at once, since nothing here waits on an animation.
 */
package com.ixdaria.cardgame.ui.notifications.handlers;

import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameHand;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.ui.notifications.GameNotificationHandler;
import com.ixdaria.notification.Notification;

/**
 * The player's turn is over: the table's boxes show the hand as it now stands.
 */
public class PlayerTurnDidEndNotificationHandler<CardGameType extends CardGame<?, ?>> extends GameNotificationHandler<CardGameType> {

    @Override
    protected void handleInternalInsideSceneTransaction(Notification notification) {
        CardGameHand hand = (CardGameHand) notification.getUserInfoKey(CardGameNotifications.UserInfoHandKey);

        // True is passed here, while the turn-start handler passes false to its own score display
        // call.
        scoreDisplayController.updateScoreForHand(hand, true);

        gameNotificationProcessor.finishedHandlingCurrentNotification(this);
    }

    @Override
    public String getHandledNotificationName() {
        return "PlayerTurnDidEndNotification";
    }
}
