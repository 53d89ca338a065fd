/*
 * Shows a player's action, taking player and action from the notification. A card play is animated
 * by the hand controller; every other action, including a missing one, goes to the subclass. Both
 * paths go through finishAfter, so cleanup and finishing wait until the returned Finishable has
 * finished.
 */
package com.ixdaria.cardgame.ui.notifications.handlers;

import com.ixdaria.callbacks.Finishable;
import com.ixdaria.cardgame.Action;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.PlayCardAction;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.ui.notifications.GameNotificationHandler;
import com.ixdaria.notification.Notification;

/**
 * A player acted: a played card moves to the trick; any other action is shown by the app.
 */
public abstract class PlayerDidTakeActionNotificationHandler<CardGameType extends CardGame<?, ?>> extends GameNotificationHandler<CardGameType> {

    protected abstract Finishable handleNonPlayCardAction(Notification notification, CardGameType game, Player player, Action action);

    @Override
    protected void handleInternalInsideSceneTransaction(Notification notification) {
        Player player = (Player) notification.getUserInfoKey(CardGameNotifications.UserInfoPlayerKey);
        Action action = (Action) notification.getUserInfoKey(CardGameNotifications.UserInfoPlayerActionKey);

        // A null action fails this test and reaches handleNonPlayCardAction, which then has to
        // cope with it.
        if (action instanceof PlayCardAction) {
            finishAfter(notification, handController.playCard(game, (PlayCardAction) action, player));
        } else {
            finishAfter(notification, handleNonPlayCardAction(notification, game, player, action));
        }
    }

    @Override
    public String getHandledNotificationName() {
        return "PlayerDidTakeActionNotification";
    }
}
