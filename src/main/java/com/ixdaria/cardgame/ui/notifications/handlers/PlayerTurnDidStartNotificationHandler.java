/*
 * Handles the start of a player's turn by taking the player from the notification's user info and
 * marking that player's turn in the score display. The notification is then reported finished
 * straight away.
 */
package com.ixdaria.cardgame.ui.notifications.handlers;

import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.ui.notifications.GameNotificationHandler;
import com.ixdaria.notification.Notification;

/**
 * Highlights the box of the player whose turn begins.
 */
public class PlayerTurnDidStartNotificationHandler<CardGameType extends CardGame<?, ?>> extends GameNotificationHandler<CardGameType> {

    @Override
    protected void handleInternalInsideSceneTransaction(Notification notification) {
        Player player = (Player) notification.getUserInfoKey(CardGameNotifications.UserInfoPlayerKey);

        // False is passed here, unlike the true that the turn-end handler passes to
        // updateScoreForHand.
        scoreDisplayController.updateCurrentTurn(player, false);

        gameNotificationProcessor.finishedHandlingCurrentNotification(this);
    }

    @Override
    public String getHandledNotificationName() {
        return "PlayerTurnDidStartNotification";
    }
}
