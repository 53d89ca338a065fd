/*
 * Restores the table when a saved game resumes: the deck controller puts the game's cards back
 * without a deal, the local player's hand is fanned out, and the score display is reset and filled
 * from the game. Animations that report their end are gathered in one FinishableSet, which
 * subclasses may add to in performAppSpecificActions. The notification finishes only after every
 * member of that set is done.
 */
package com.ixdaria.cardgame.ui.notifications.handlers;

import com.ixdaria.callbacks.FinishableSet;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.ui.notifications.GameNotificationHandler;
import com.ixdaria.cardgame.ui.scenecontrollers.DeckController;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;

/**
 * A saved game goes on: its cards are laid on the table as they stood, without a deal, and the
 * scores are shown.
 */
public abstract class SavedGameDidContinueNotificationHandler<CardGameType extends CardGame<?, ?>> extends GameNotificationHandler<CardGameType> {

    private DeckController<CardGameType> deckController;

    public SavedGameDidContinueNotificationHandler() {
        DependencyInjector.requestInjection(this, "DeckController", "deckController");
    }

    /**
     * Subclass steps go here; anything the notification must wait for has to be added to
     * finishableSet now, because finishAfter is called right after this returns.
     */
    protected abstract void performAppSpecificActions(Notification notification, FinishableSet finishableSet);

    @Override
    protected void handleInternalInsideSceneTransaction(Notification notification) {
        FinishableSet finishableSet = new FinishableSet();

        deckController.continueSavedGame(game);
        finishableSet.add(handController.fanOutLocalPlayerCards(game.getCurrentHand()));

        scoreDisplayController.resetScores(game);
        scoreDisplayController.updateGameScoreForGame(game);
        finishableSet.add(scoreDisplayController.showHandScores());
        scoreDisplayController.showGameScores();

        performAppSpecificActions(notification, finishableSet);

        finishAfter(notification, finishableSet);
    }

    @Override
    public String getHandledNotificationName() {
        return "SavedGameDidContinueNotification";
    }

    public void setDeckController(DeckController<CardGameType> deckController) {
        this.deckController = deckController;
    }
}
