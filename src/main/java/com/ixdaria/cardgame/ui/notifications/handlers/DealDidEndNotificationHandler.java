package com.ixdaria.cardgame.ui.notifications.handlers;

import com.ixdaria.callbacks.Finishable;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.ui.notifications.GameNotificationHandler;
import com.ixdaria.notification.Notification;

/**
 * The cards are dealt: the app shows what it shows then and the next notification waits for it.
 */
public abstract class DealDidEndNotificationHandler<CardGameType extends CardGame<?, ?>> extends GameNotificationHandler<CardGameType> {

    protected abstract Finishable performAppSpecificActions();

    @Override
    protected void handleInternalInsideSceneTransaction(Notification notification) {
        finishAfter(notification, performAppSpecificActions());
    }

    @Override
    public String getHandledNotificationName() {
        return "DealDidEndNotification";
    }
}
