package com.ixdaria.cardgame.ui;

import com.ixdaria.cardgame.Action;
import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * The player at this device. When asked to play (makePlayInGame) it records what it may do; the
 * touch handlers and dialogs then choose, and the game goes on.
 */
public abstract class CardGameUIHumanPlayer<CardGameType extends CardGame<?, ?>> extends Player {

    protected List<Action> availableActions = new ArrayList<>();
    protected List<Card> playableCards = new ArrayList<>();
    protected List<Card> unplayableCards = new ArrayList<>();
    protected CardGameType currentGame;
    private boolean showNameOnTable = true;

    /**
     * Lets the game play for this player.
     */
    public abstract void makeAutoplay();

    public abstract Card getHighestPlayableCard();

    public List<Action> getAvailableActions() {
        return availableActions;
    }

    public List<Card> getPlayableCards() {
        return playableCards;
    }

    public List<Card> getUnplayableCards() {
        return unplayableCards;
    }

    public CardGameType getCurrentGame() {
        return currentGame;
    }

    public boolean isShowNameOnTable() {
        return showNameOnTable;
    }

    public void setShowNameOnTable(boolean showNameOnTable) {
        this.showNameOnTable = showNameOnTable;
    }
}
