/*
 * Tracks, for each card id, how likely each of four players is to hold that card, plus a fifth
 * column that starts at zero. Each update has two steps. A nonNormalize method first scales one
 * card's row and rescales that row back to its earlier total. normalizePlayersWithTotalValues then
 * rescales each column's other cards so every column total returns to its value before the change.
 * computeInitialProbsForHand applies one player's own cards, the other players' bids and all cards
 * played so far, and probForCard reads the result clamped.
 */
package com.ixdaria.cardgame.spades;

import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.PlayerHand;
import com.ixdaria.cardgame.Rank;
import com.ixdaria.cardgame.Suit;
import com.ixdaria.cardgame.Trick;
import com.ixdaria.cardgame.spades.action.BidAction;
import com.ixdaria.cardgame.spades.action.BlindNilBidAction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpadesAIPlayerCardProb {
    
    // *** ATTRIBUTES
    private static final Logger logger = LoggerFactory.getLogger(SpadesAIPlayerCardProb.class);
    
    /**
     * Dimension 1: 52 cards lookup
     * Dimension 2: player index (0-3), plus a fifth slot
     * Value: Percent chance the player has that card.
     */
    private double[][] probsMatrix = new double[52][5];
    
    
    // *** CONSTRUCTORS
    public SpadesAIPlayerCardProb() {
        // Zeroing first means card ids that spadesDeck does not produce stay zero in every column.
        for (int i = 0; i < 52; i++) {
            for (int j = 0; j < 5; j++) {
                probsMatrix[i][j] = 0.0;
            }
        }
        
        for (Card card: SpadesUtils.spadesDeck()) {
            int i = spadesCardId(card);
            
            // Uniformly distribute chances of the player having the card
            for (int j = 0; j < 4; j++) {
                probsMatrix[i][j] = 0.25;
            }
            
            probsMatrix[i][4] = 0.0;
        }
    }
    
    
    // *** METHODS
    public int spadesCardId(Card card) {
        // The card's own id is the row index, so every id must fall in 0..51.
        return card.getId();
    }
    
    public void computeInitialProbsForHand(SpadesHand hand, Player targetPlayer) {
        // indexOf returns -1 for a player not in the hand, and -1 then fails as a column index
        // below.
        int targetPlayerIntVal = hand.getPlayers().indexOf(targetPlayer);
        PlayerHand targetPlayerHand = hand.handForPlayer(targetPlayer);
        
        double[] playerTotalVals = new double[5];
        // Saves every column total before any change, so the final rescale can restore them after
        // the hand and bid adjustments.
        populatePlayerTotalValues(playerTotalVals);
        
        // Survey the cards in the player's hand
        for (Card card: SpadesUtils.spadesDeck()) {
            if (targetPlayerHand.getInitialCards().contains(card)) {
                // Factor 0 clears every other column and the row rescale gives the whole row to
                // the target; the else branch clears the target instead, so a row of 0.25s becomes
                // about 0.333 for each of the other three.
                nonNormalizeIncreaseProbForCard(card, targetPlayerIntVal, 0.0);
            } else {
                nonNormalizeDecreaseProbForCard(card, targetPlayerIntVal, 0.0);
            }
        }
        
        // Survey each player's bid
        for (Player player: hand.getPlayers()) {
            if (player == targetPlayer) {
                // No-op: our bid means nothing here
            } else {
                BidAction bid = hand.bidActionForPlayer(player);
                if ((bid == null) || (bid instanceof BlindNilBidAction)) {
                    // No-op, not known
                } else {
                    int playerIntVal = hand.getPlayers().indexOf(player);
                    
                    // Compute idea: multiplier = 1.0 + (bid - 2.75) * -0.10, minimum 0.1
                    // e.g.
                    //  3.5 = (3.5 - 2.75) * -0.1 = -0.075 + 1.0 = 0.925
                    //  5.0 = (5.0 - 2.75) * -0.1 = -0.225 + 1.0 = 0.775
                    // 10.0 = (10.0 - 2.75) * -0.1 = -0.725 + 1.0 = 0.275
                    // 12.0 = (12.0 - 2.75) * -0.1 = -0.925 + 1.0 = 0.075 / 0.1 (min)
                    double bidVal = ((double) bid.getBidAmount() - 2.75) * -0.10;
                    
                    for (Suit suit: Suit.realSuits()) {
                        if (suit == Suit.Spades) {
                            continue;
                        }

                        // Kings get half the shift aces get and spades get a fifth of it, each
                        // factor floored at 0.1.
                        nonNormalizeIncreaseProbForCard(new Card(suit, Rank.Ace), playerIntVal, Math.max(0.1, (1.0 + bidVal)));
                        nonNormalizeIncreaseProbForCard(new Card(suit, Rank.King), playerIntVal, Math.max(0.1, (1.0 + 0.5 * bidVal)));
                    }
                    
                    for (Rank reqRank: Rank.values()) {
                        nonNormalizeIncreaseProbForCard(new Card(Suit.Spades, reqRank), playerIntVal, Math.max(0.1, (1.0 + 0.20 * bidVal)));
                    }
                }
            }
        }
        
        // An empty exclusion set rescales every card in each column, which brings every column
        // total back to the value saved above.
        normalizePlayersWithTotalValues(playerTotalVals, new HashSet<>());
        
        // Process each past trick in order to build up the history of observed cards
        for (Trick trick: hand.getCompletedTricks()) {
            Suit leadSuit = trick.getCards().get(0).getSuit();
            
            int leadPlayerIntVal = hand.getPlayers().indexOf(trick.getLeadPlayer());
            int orderTracker = 0;
            for (Card card: trick.getCards()) {
                // Assumes trick cards are stored in play order from the lead player, so the seat
                // is the lead index plus the position, modulo the player count; with lead 3, the
                // third card gives seat 1.
                Player player = hand.getPlayers().get((leadPlayerIntVal + orderTracker) % hand.getPlayers().size());
                int playerIntVal = hand.getPlayers().indexOf(player);
                
                playCard(card, playerIntVal);
                
                // Whether or not this card was led, if it is not on-suit, then the player can't have other cards of this suit
                if (card.getSuit() != leadSuit) {
                    // The first card sets the lead suit, so this fires only for later cards; a
                    // player who did not follow suit is ruled out for every card of the lead suit.
                    decreaseProbForSuit(leadSuit, playerIntVal, 0.0);
                }
                
                ++orderTracker;
            }
        }
        
        // Process the current trick as well
        Trick currTrick = hand.getCurrentTrick();
        // The current trick may be empty, and get(0) would throw on an empty list.
        if (currTrick.getCards().size() > 0) {
            Suit leadSuit = currTrick.getCards().get(0).getSuit();

            int leadPlayerIntVal = hand.getPlayers().indexOf(currTrick.getLeadPlayer());
            int orderTracker = 0;
            for (Card card: currTrick.getCards()) {
                Player player = hand.getPlayers().get((leadPlayerIntVal + orderTracker) % hand.getPlayers().size());
                int playerIntVal = hand.getPlayers().indexOf(player);

                playCard(card, playerIntVal);

                // Whether or not this card was led, if it is not on-suit, then the player can't have other cards of this suit
                if (card.getSuit() != leadSuit) {
                    decreaseProbForSuit(leadSuit, playerIntVal, 0.0);
                }

                ++orderTracker;
            }
        }
    }
    
    public void printToConsole() {
        List<Card> spadesCards = SpadesUtils.spadesDeck();
        
        StringBuilder sb = new StringBuilder();
        for (Card card: spadesCards) {
            sb.append(card.toString());
            
            for (int k = 0; k < 5; k++) {
                sb.append(String.format(" %.3f", probsMatrix[spadesCardId(card)][k]));
            }
            
            sb.append("\n");
        }
        sb.append("\n");
        
        logger.debug(sb.toString());
    }
    
    public double probForCard(Card card, int playerIntVal) {
        return probForCardId(spadesCardId(card), playerIntVal);
    }
    
    public double probForCardId(int cardId, int playerIntVal) {
        double val = probsMatrix[cardId][playerIntVal];
        
        // Clamps because column rescaling can push raw entries outside [0,1]; a raw 1.2 reads as
        // 1.0.
        if (val < 0) {
            val = 0.0;
        } else if (val > 1.0) {
            val = 1.0;
        }
        
        return val;
    }
    
    public void playCard(Card card, int playerIntVal) {
        // Factor 0 also clears the fifth column, so the player first gets the whole row and the
        // player's other cards shrink to keep the column total. Zeroing the entry then leaves the
        // row all zero and lowers the player's column total by the card's value.
        increaseProbForCard(card, playerIntVal, 0.0);
        probsMatrix[spadesCardId(card)][playerIntVal] = 0.0;
    }
    
    public void decreaseProbForCard(Card card, int playerIntVal, double factor) {
        double[] playerTotalVals = new double[5];
        populatePlayerTotalValues(playerTotalVals);
        // Only this card is excluded from the column rescale, so it keeps its lowered value while
        // the player's other cards grow to restore the column total.
        nonNormalizeDecreaseProbForCard(card, playerIntVal, factor);
        
        normalizePlayersWithTotalValues(playerTotalVals, new HashSet<Integer>() {{ add(spadesCardId(card)); }});
    }
    
    public void decreaseProbForSuit(Suit suit, int playerIntVal, double factor) {
        double[] playerTotalVals = new double[5];
        populatePlayerTotalValues(playerTotalVals);
        HashSet<Integer> affectedCardIds = new HashSet<>();
        
        // Cards whose row already sums to zero, such as played cards, are skipped by
        // normalizeCard's zero guard.
        for (Card card: SpadesUtils.cardsWithSuit(suit)) {
            nonNormalizeDecreaseProbForCard(card, playerIntVal, factor);
            affectedCardIds.add(spadesCardId(card));
        }
        
        normalizePlayersWithTotalValues(playerTotalVals, affectedCardIds);
    }
    
    public void nonNormalizeDecreaseProbForCard(Card card, int playerIntVal, double factor) {
        double priorCardTotalValue = totalValueForCard(card);
        // Only the player's entry is scaled; the row rescale then spreads the lost share over the
        // other columns in proportion, so factor 0 rules the card out for that player.
        probsMatrix[spadesCardId(card)][playerIntVal] *= factor;
        normalizeCard(card, priorCardTotalValue);
    }
    
    public void increaseProbForCard(Card card, int playerIntVal, double factor) {
        double[] playerTotalVals = new double[5];
        populatePlayerTotalValues(playerTotalVals);
        nonNormalizeIncreaseProbForCard(card, playerIntVal, factor);
        
        normalizePlayersWithTotalValues(playerTotalVals, new HashSet<Integer>() {{ add(spadesCardId(card)); }});
    }
    
    public void increaseProbForTrumpSuit(Suit suit, int playerIntVal, boolean lead) {
        double[] playerTotalVals = new double[5];
        populatePlayerTotalValues(playerTotalVals);
        HashSet<Integer> affectedCardIds = new HashSet<>();
        
        for (Card card: SpadesUtils.cardsWithSuit(suit)) {
            // A row of 0.25s with factor 0.5 gives the player 0.4 and each other player 0.2; a
            // lead uses the stronger 0.25 factor, which gives the player about 0.571.
            nonNormalizeIncreaseProbForCard(card, playerIntVal, ((lead) ? 0.25 : 0.5));
            affectedCardIds.add(spadesCardId(card));
        }
        
        normalizePlayersWithTotalValues(playerTotalVals, affectedCardIds);
    }
    
    public void nonNormalizeIncreaseProbForCard(Card card, int playerIntVal, double factor) {
        double priorCardTotalValue = totalValueForCard(card);
        
        for (int m = 0; m < 5; m++) {
            if (m != playerIntVal) {
                // Every other column, the fifth included, is scaled, so factor 0 leaves the whole
                // row total with this player and a factor above 1 moves share away from this
                // player.
                probsMatrix[spadesCardId(card)][m] *= factor;
            }
        }
        
        normalizeCard(card, priorCardTotalValue);
    }
    
    public double totalValueForPlayer(int playerIntVal) {
        double val = 0.0;
        
        for (int k = 0; k < 52; k++) {
            val += probsMatrix[k][playerIntVal];
        }
        
        return val;
    }
    
    public double totalValueForPlayer(int playerIntVal, Map<Integer, Boolean> excludedCardsMap) {
        double val = 0.0;
        
        for (int k = 0; k < 52; k++) {
            // Skips only cards mapped to true; cards absent from the map or mapped to false are
            // counted.
            if (!excludedCardsMap.containsKey(k) || (!excludedCardsMap.get(k))) {
                val += probsMatrix[k][playerIntVal];
            }
        }
        
        return val;
    }
    
    public double totalValueForPlayer(int playerIntVal, Set<Integer> excludedCards) {
        double val = 0.0;
        
        // Unlike the other overloads, this sums only the listed cards, which gives the value those
        // cards now hold in this column.
        for (int k: excludedCards) {
            val += probsMatrix[k][playerIntVal];
        }
        
        return val;
    }
    
    public void populatePlayerTotalValues(double[] outTotalValues) {
        // Populate the total value for each player
        for (int i = 0; i < 5; i++) {
            outTotalValues[i] = totalValueForPlayer(i);
        }
    }
    
    public void normalizePlayer(int playerIntVal, double newTotalValue, Map<Integer, Boolean> excludedCardsMap) {
        double playerTotalValue = totalValueForPlayer(playerIntVal, excludedCardsMap);
        
        // A column whose counted cards sum to zero, such as the untouched fifth column, is left
        // unchanged rather than divided by zero.
        if (playerTotalValue > 0.0) {
            double factor = newTotalValue / playerTotalValue;

            for (int n = 0; n < 52; n++) {
                if (!excludedCardsMap.containsKey(n) || (!excludedCardsMap.get(n))) {
                    probsMatrix[n][playerIntVal] *= factor;
                }
            }
        }
    }
    
    public void normalizePlayersWithTotalValues(double[] playerTotalValues, Set<Integer> excludedCards) {
        HashMap<Integer, Boolean> excludedMap = new HashMap<>();
        for (int i: excludedCards) {
            excludedMap.put(i, Boolean.TRUE);
        }
        
        for (int playerId = 0; playerId < 5; playerId++) {
            // The target for the other cards is the saved total minus what the excluded cards now
            // hold, so excluded cards keep their new values and the column returns to its saved
            // total.
            double newPlayerTotalValue = playerTotalValues[playerId] - totalValueForPlayer(playerId, excludedCards);
            normalizePlayer(playerId, newPlayerTotalValue, excludedMap);
        }
    }
    
    public double totalValueForCard(Card card) {
        int cardId = spadesCardId(card);
        double cardTotalValue = 0.0;
        
        for (int i = 0; i < 5; i++) {
            cardTotalValue += probsMatrix[cardId][i];
        }
        
        return cardTotalValue;
    }
    
    public void normalizeCard(Card card, double newTotalValue) {
        double priorCardTotalValue = totalValueForCard(card);
        
        // A zero row, as for a played card, is skipped. Otherwise the row is scaled to
        // newTotalValue, so 0, 0.25, 0.25, 0.25 with a target of 1.0 becomes 0, 0.333, 0.333,
        // 0.333.
        if (priorCardTotalValue > 0.0) {
            int cardIndex = spadesCardId(card);
            double factor = newTotalValue / priorCardTotalValue;

            for (int m = 0; m < 5; m++) {
                probsMatrix[cardIndex][m] *= factor;
            }
        }
    }
}
