/*
 * Handles the start of a deal in two chained stages: the deck controller's deal animation, then
 * fanning out the local player's cards of the hand carried in the notification. Each stage waits
 * for the one before through afterFinished, and the notification is finished only after the
 * fan-out ends.
 */
package com.ixdaria.cardgame.ui.notifications.handlers;

import com.ixdaria.callbacks.Finishable;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.CardGameHand;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.ui.notifications.GameNotificationHandler;
import com.ixdaria.cardgame.ui.scenecontrollers.DeckController;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;

/**
 * Deals the hand's cards to the seats, then fans out the local player's cards.
 */
public class DealDidStartNotificationHandler<CardGameType extends CardGame<?, ?>> extends GameNotificationHandler<CardGameType> {

    private DeckController<CardGameType> deckController;

    public DealDidStartNotificationHandler() {
        DependencyInjector.requestInjection(this, "DeckController", "deckController");
    }

    @Override
    protected void handleInternalInsideSceneTransaction(Notification notification) {
        // The hand is read now, while the notification is current, and captured for the fan-out
        // step.
        final CardGameHand hand = (CardGameHand) notification.getUserInfoKey(CardGameNotifications.UserInfoHandKey);

        Finishable deal = deckController.dealCards(game);

        afterFinished(notification, deal, () -> {
            final Finishable[] fanOut = new Finishable[1];
            // The callback runs outside the original transaction, so the fan-out opens its own;
            // the one-element array carries its Finishable out of the lambda, and it is read right
            // after, so the lambda must have run by then.
            scene.runInTransaction(() -> fanOut[0] = handController.fanOutLocalPlayerCards(hand));

            finishAfter(notification, fanOut[0]);
        });
    }

    @Override
    public String getHandledNotificationName() {
        return "DealDidStartNotification";
    }

    public void setDeckController(DeckController<CardGameType> deckController) {
        this.deckController = deckController;
    }
}
