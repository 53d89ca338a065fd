package com.ixdaria.cardgame.ui.view;

import com.ixdaria.cardgame.CardGame;

/**
 * Receives a GameplayDialog's choices; each dialog's own delegate interface extends this one.
 */
public interface GameplayDialogDelegate<CardGameType extends CardGame<?, ?>> {
}
