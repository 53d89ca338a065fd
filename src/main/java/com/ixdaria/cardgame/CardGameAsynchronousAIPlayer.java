/*
 * AI player that defers its move. makePlayInGame only records the game and the legal actions. The
 * move is made later, either by makeAsynchronousPlay using the engine or, for networked players,
 * by playAction with a result received from outside.
 */
package com.ixdaria.cardgame;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardGameAsynchronousAIPlayer extends CardGameAIPlayer {

    private static final Logger logger = LoggerFactory.getLogger("CardGameAsynchronousAIPlayer");

    private CardGame<?, ?> gameToActUpon;
    private List<? extends Action> availableActions;
    private boolean networked;

    public CardGameAsynchronousAIPlayer(CardGameAIEngine<?> aiEngine) {
        super(aiEngine);
    }

    public CardGameAsynchronousAIPlayer() {}

    @Override
    public void makePlayInGame(CardGame<?, ?> game, List<Action> possibleActions) {
        this.gameToActUpon = game;
        this.availableActions = possibleActions;
    }

    public Action makeAsynchronousPlay() {
        if (networked) {
            // If this is a networked player, the app will call playAction itself and pass in the result it gets back from the network
            return null;
        }

        if (gameToActUpon != null && availableActions != null) {
            Action action = aiEngine.chooseBestActionInGame(this.gameToActUpon, this.availableActions);

            // The pending state is cleared before game.playAction runs, so a new request stored by
            // makePlayInGame during that call is kept rather than erased.
            CardGame<?, ?> gameToActUpon = this.gameToActUpon;
            this.gameToActUpon = null;
            this.availableActions = null;

            gameToActUpon.playAction(action);

            return action;
        } else {
            return null;
        }
    }

    public void playAction(Action action) {
        // Logs an error unless a play is pending; uses the same clear-then-play order as
        // makeAsynchronousPlay.
        if (gameToActUpon != null && availableActions != null) {
            CardGame<?, ?> gameToActUpon = this.gameToActUpon;
            this.gameToActUpon = null;
            this.availableActions = null;

            gameToActUpon.playAction(action);
        } else {
            logger.error("tried to play action when player is not awaiting play");
        }
    }

    public boolean isAwaitingPlay() {
        // Only the game reference is checked, because this class always sets and clears both
        // fields together.
        return gameToActUpon != null;
    }

    public List<? extends Action> getAvailableActions() {
        return availableActions;
    }

    public boolean isNetworked() {
        return networked;
    }

    public void setNetworked(boolean networked) {
        this.networked = networked;
    }
}
