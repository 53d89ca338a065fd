/*
 * Supplies the card shown in each slot of the game-end scene from a fixed run of spades. The run
 * is seven to ace (8 cards) after a victory and six to ace (9 cards) after a defeat.
 */
package com.ixdaria.spades.cardgame.ui.scenecontrollers;

import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.Rank;
import com.ixdaria.cardgame.Suit;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.ui.scenecontrollers.GameEndSceneController;

import java.util.Arrays;
import java.util.List;

public class SpadesGameEndSceneController extends GameEndSceneController<SpadesGame> {

    private List<Card> victoryCards;
    private List<Card> defeatCards;

    public SpadesGameEndSceneController() {
        victoryCards = Arrays.asList(
                new Card(Suit.Spades, Rank.Seven),
                new Card(Suit.Spades, Rank.Eight),
                new Card(Suit.Spades, Rank.Nine),
                new Card(Suit.Spades, Rank.Ten),
                new Card(Suit.Spades, Rank.Jack),
                new Card(Suit.Spades, Rank.Queen),
                new Card(Suit.Spades, Rank.King),
                new Card(Suit.Spades, Rank.Ace)
        );

        defeatCards = Arrays.asList(
                new Card(Suit.Spades, Rank.Six),
                new Card(Suit.Spades, Rank.Seven),
                new Card(Suit.Spades, Rank.Eight),
                new Card(Suit.Spades, Rank.Nine),
                new Card(Suit.Spades, Rank.Ten),
                new Card(Suit.Spades, Rank.Jack),
                new Card(Suit.Spades, Rank.Queen),
                new Card(Suit.Spades, Rank.King),
                new Card(Suit.Spades, Rank.Ace)
        );
    }

    @Override
    public Card getDisplayCard(boolean victory, int offset, String score) {
        List<Card> cards = victory ? victoryCards : defeatCards;
        // The offset wraps around the chosen list, and the score is not used. For example, offset
        // 10 on victory gives 10 % 8 = 2, the Nine of spades. Since Java's % keeps the sign, a
        // negative offset makes get fail, so offset must be non-negative.
        return cards.get(offset % cards.size());
    }
}
