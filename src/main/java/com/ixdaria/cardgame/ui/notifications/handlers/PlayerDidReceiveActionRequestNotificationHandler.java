/*
 * Routes an action request by player: the local player's request goes to the subclass, which then
 * owns finishing the notification. For any other player, the notification is finished once the
 * FinishableSet has finished, and then an asynchronous AI player is told to make its play.
 * handlePlayerRequest takes no notification, so the current one is kept in a field.
 */
package com.ixdaria.cardgame.ui.notifications.handlers;

import com.ixdaria.callbacks.FinishableSet;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameAsynchronousAIPlayer;
import com.ixdaria.cardgame.CardGameHand;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.ui.notifications.GameNotificationHandler;
import com.ixdaria.notification.Notification;

/**
 * A player is asked to act. The local player is handled by the app; any other player plays once
 * the set has finished (a networked player's play comes from the server instead).
 */
public abstract class PlayerDidReceiveActionRequestNotificationHandler<CardGameType extends CardGame<?, ?>, HandType extends CardGameHand<?, ?>> extends GameNotificationHandler<CardGameType> {

    /**
     * Set just before handlePlayerRequest so its afterFinished call can check the notification is
     * still current; overwritten by each request.
     */
    private Notification currentNotification;

    @SuppressWarnings("unchecked")
    @Override
    protected void handleInternalInsideSceneTransaction(Notification notification) {
        Player player = (Player) notification.getUserInfoKey(CardGameNotifications.UserInfoPlayerKey);
        HandType hand = (HandType) notification.getUserInfoKey(CardGameNotifications.UserInfoHandKey);

        currentNotification = notification;
        handlePlayerRequest(new FinishableSet(), player, game, hand);
    }

    protected void handlePlayerRequest(final FinishableSet finishableSet, final Player player, CardGameType game, HandType hand) {
        // Compared by identity with the injected local player.
        if (player == localPlayer) {
            // Nothing here finishes the notification on this path, so the subclass has to, or the
            // processor stays stuck on it.
            handleLocalPlayerRequest(finishableSet, player, game, hand);
        } else {
            afterFinished(currentNotification, finishableSet, () -> {
                // The finish comes first, then the AI play; players that are neither local nor
                // asynchronous AI get no further call from here.
                gameNotificationProcessor.finishedHandlingCurrentNotification(this);

                if (player instanceof CardGameAsynchronousAIPlayer) {
                    ((CardGameAsynchronousAIPlayer) player).makeAsynchronousPlay();
                }
            });
        }
    }

    protected abstract void handleLocalPlayerRequest(FinishableSet finishableSet, Player player, CardGameType game, HandType hand);

    @Override
    public String getHandledNotificationName() {
        return "PlayerDidReceiveActionRequestNotification";
    }
}
