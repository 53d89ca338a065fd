/*
 * Restores the Spades scene when a saved game resumes. It flips the local player's cards over when
 * the stage calls for it, shows each bid already made, and points the turn marker at the current
 * player. The hand and score controllers are injected under the names HandController and
 * ScoreDisplayController, so both must be set before performAppSpecificActions runs.
 */
package com.ixdaria.spades.cardgame.ui.notifications.handlers;

import com.ixdaria.callbacks.FinishableSet;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesHandGameplayStage;
import com.ixdaria.cardgame.ui.notifications.handlers.SavedGameDidContinueNotificationHandler;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.spades.cardgame.ui.scenecontrollers.SpadesHandController;
import com.ixdaria.spades.cardgame.ui.scenecontrollers.SpadesScoreDisplayController;

public class SpadesSavedGameDidContinueNotificationHandler extends SavedGameDidContinueNotificationHandler<SpadesGame> {
    // Hand components
    private SpadesHandController spadesHandController;
    private SpadesScoreDisplayController spadesScoreDisplayController;

    public SpadesSavedGameDidContinueNotificationHandler() {
        // These are required for the spadesHandController and spadesScoreDisplayController injections
        DependencyInjector.requestInjection(this, "HandController", "spadesHandController");
        DependencyInjector.requestInjection(this, "ScoreDisplayController", "spadesScoreDisplayController");
    }

    @Override
    protected void performAppSpecificActions(Notification notification, FinishableSet finishableSet) {
        // Cards are flipped in the play stage. During bidding, they are flipped only in a
        // blind-nil game, and only once the local player's bid count is not -1.
        if ((game.getCurrentHand().getCurrentStage() == SpadesHandGameplayStage.PlayCardsStage)) {
            // Show the player's cards
            spadesHandController.flipOverPlayerCardsInHand(game.getCurrentHand());
        } else if ((game.getCurrentHand().getCurrentStage() == SpadesHandGameplayStage.BidStage) && game.getOptions().isAllowBlindNil() && (game.getCurrentHand().getBidCountForPlayer(localPlayer) != -1)) {
            // Show the player's cards
            spadesHandController.flipOverPlayerCardsInHand(game.getCurrentHand());
        }

        // Bids are shown for the first N players in the hand's player order, where N is the number
        // of bid actions. With two bids recorded, players at index 0 and 1 get their bids shown.
        for (int i = 0; i < game.getCurrentHand().getBidActions().size(); i++) {
            Player player = game.getCurrentHand().getPlayers().get(i);
            spadesScoreDisplayController.showBidForPlayer(player);
        }

        // Unlike the deal-end handler, which passes null, this points the turn marker at the
        // hand's current player, with an argument of 0.5.
        scoreDisplayController.updateCurrentTurn(game.getCurrentHand().getCurrentPlayer(), 0.5f);
    }

    // Scene Controllers
    public void setSpadesHandController(SpadesHandController spadesHandController) {
        this.spadesHandController = spadesHandController;
    }

    public void setSpadesScoreDisplayController(SpadesScoreDisplayController spadesScoreDisplayController) {
        this.spadesScoreDisplayController = spadesScoreDisplayController;
    }
}
