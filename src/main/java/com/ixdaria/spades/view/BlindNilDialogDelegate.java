package com.ixdaria.spades.view;

import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.ui.view.GameplayDialogDelegate;

/**
 * Delegate protocol for the BlindNilDialog class
 */
public interface BlindNilDialogDelegate extends GameplayDialogDelegate<SpadesGame> {
    /**
     * Called when the player reveals their cards outside bidding, before the cards flip face-up.
     */
    void onSeeCards(BlindNilDialog dialog);
}
