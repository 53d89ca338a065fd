package com.ixdaria.cardgame.ui.input;

import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.CardGame;

/**
 * The game's side of playing a card by touch ("CardPlayingHelper").
 */
public interface CardPlayingHelper<CardGameType extends CardGame<?, ?>> {

    /**
     * Whether the game now waits for the local player to play.
     */
    boolean awaitingActionFromLocalPlayer(CardGameType game);

    /**
     * Plays the card for the local player.
     *
     * @return true if the play was taken
     */
    boolean handlePlayOfCard(CardGameType game, Card card, CardPlayType cardPlayType);
}
