package com.ixdaria.cardgame.ui.scenecontrollers;

import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.ui.CardGameSceneController;

/**
 * The game's choice of cards to show when a game ends.
 */
public abstract class GameEndSceneController<CardGameType extends CardGame<?, ?>> extends CardGameSceneController<CardGameType> {

    /**
     * The card to show at place offset for a won (victory) or lost game with the given score.
     */
    public abstract Card getDisplayCard(boolean victory, int offset, String score);
}
