/*
 * Adapts the shared human player to Spades. makePlayInGame splits the offered actions into
 * playable cards and other actions, marks the rest of the hand unplayable and keeps the game.
 * getHighestPlayableCard then picks from the cards collected there. Autoplay is refused with an
 * exception.
 */
package com.ixdaria.spades.cardgame.ui;

import com.ixdaria.cardgame.Action;
import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.PlayCardAction;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesUtils;
import com.ixdaria.cardgame.ui.CardGameUIHumanPlayer;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpadesUIHumanPlayer extends CardGameUIHumanPlayer<SpadesGame> {
    private static final Logger logger = LoggerFactory.getLogger("SpadesUIHumanPlayer");

    @Override
    public void makeAutoplay() {
        throw new RuntimeException("Autoplay not supported in Spades");
    }

    @Override
    public void makePlayInGame(CardGame<?, ?> game, List<Action> availableActions) {
        // Cleared first, so the lists reflect only this offer.
        this.availableActions.clear();
        playableCards.clear();
        unplayableCards.clear();

        for (Action action : availableActions) {
            if (action instanceof PlayCardAction) {
                playableCards.add(((PlayCardAction)action).getCard());
            }
            else {
                this.availableActions.add(action);
            }
        }

        // Unplayable means in this player's hand but not offered by any PlayCardAction.
        List<Card> allCardsForHand = game.getCurrentHand().handForPlayer(this).getCards();
        for (Card card : allCardsForHand) {
            if (!playableCards.contains(card)) {
                unplayableCards.add(card);
            }
        }

        currentGame = (SpadesGame)game;
    }

    @Override
    public Card getHighestPlayableCard() {
        // Needs at least one playable card, since an empty list throws here. A later card replaces
        // the current best only if it beats it, so on a tie the earlier card stays.
        Card highestCard = playableCards.get(0);

        for (int i = 1; i < playableCards.size(); i++)
            if (SpadesUtils.cardBeatsCard(playableCards.get(i), highestCard))
                highestCard = playableCards.get(i);

        return highestCard;
    }
}
