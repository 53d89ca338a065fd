/*
 * At the end of a deal, shows the hand scores and the game scores on the score display and clears
 * its current-turn marker.
 */
package com.ixdaria.spades.cardgame.ui.notifications.handlers;

import com.ixdaria.callbacks.Finishable;
import com.ixdaria.callbacks.FinishableSet;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesHand;
import com.ixdaria.cardgame.ui.notifications.handlers.DealDidEndNotificationHandler;

public class SpadesDealDidEndNotificationHandler extends DealDidEndNotificationHandler<SpadesGame> {
    @Override
    protected Finishable performAppSpecificActions() {
        FinishableSet finishableSet = new FinishableSet();
        SpadesHand currentHand = game.getCurrentHand();

        // Only the hand-score display goes into the returned set, so anything waiting on that set
        // waits for this step alone, and the game-score call runs untracked.
        finishableSet.add(scoreDisplayController.showHandScores());
        scoreDisplayController.showGameScores();

        scoreDisplayController.updateCurrentTurn(null, false);

        return finishableSet;
    }
}
