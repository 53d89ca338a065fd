package com.ixdaria.cardgame;

/**
 * Takes over deck preparation: when set on a game, it gives the game its shuffled deck for each
 * new hand (through startNewHandWithShuffledDeck) instead of the game shuffling one itself.
 */
public interface CardGameDelegate {
    void prepareDeckForNewHandInGame(CardGame<?, ?> game);
}
