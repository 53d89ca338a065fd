/*
 * Static helpers that build cards and decide which card wins under a trump suit, with Spades as
 * the default trump. The deck builders create fresh Card objects on each call, every win
 * comparison goes through cardBeatsCardWithTrumpSuit, and combinations returns a binomial count as
 * a double.
 */
package com.ixdaria.cardgame.spades;

import com.ixdaria.cardgame.Card;
import com.ixdaria.cardgame.Rank;
import com.ixdaria.cardgame.Suit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SpadesUtils {

    /**
     * Adds one card per rank for each suit except None, in enum declaration order.
     */
    public static List<Card> spadesDeck() {
        ArrayList<Card> deck = new ArrayList<>(52);
        for (Suit s : Suit.values()) {
            if (s != Suit.None) {
                for (Rank r : Rank.values()) {
                    deck.add(new Card(s,r));
                }
            }
        }
        return deck;
    }

    public static List<Card> cardsWithSuit(Suit s) {
        ArrayList<Card> cardsForSuit = new ArrayList<>(13);
        for (Rank r : Rank.values()) {
            cardsForSuit.add(new Card(s,r));
        }
        return cardsForSuit;
    }

    public static boolean cardBeatsCard(Card c1, Card c2) {
        return cardBeatsCardWithTrumpSuit(c1, c2, Suit.Spades);
    }

    /**
     * A trump loses only to a higher trump, and a non-trump loses to any trump. Otherwise only a
     * higher card of the same suit wins, so an off-suit card never beats the other, even when its
     * rank is higher.
     */
    public static boolean cardBeatsCardWithTrumpSuit(Card c1, Card c2, Suit trumpSuit) {
        if (isTrumpCardWithTrumpSuit(c2, trumpSuit)) {
            return isTrumpCardWithTrumpSuit(c1, trumpSuit) && c1.getRank().intValue() > c2.getRank().intValue();
        } else if (isTrumpCardWithTrumpSuit(c1, trumpSuit)) {
            return true;
        } else {
            return (c1.getSuit() == c2.getSuit()) && (c1.getRank().intValue() > c2.getRank().intValue());
        }
    }

    /**
     * Cards that are equal compare as 0; otherwise the card that wins the trick compares greater.
     * Two non-trumps of different suits beat each other neither way, so they fall back to suit
     * ordinal.
     */
    public static Comparator<Card> spadesCardComparator() {
        return new Comparator<Card>() {
            @Override
            public int compare(Card o1, Card o2) {
                if (o1.equals(o2)) {
                    return 0;
                }
                if (cardBeatsCardWithTrumpSuit(o1, o2, Suit.Spades)) {
                    return 1;
                }
                if (cardBeatsCardWithTrumpSuit(o2, o1, Suit.Spades)) {
                    return -1;
                }
                // Neither beats the other: non-trumps of different suits are ordered by suit.
                return Integer.compare(o1.getSuit().ordinal(), o2.getSuit().ordinal());
            }
        };
    }

    public static boolean isTrumpCard(Card c) {
        return isTrumpCardWithTrumpSuit(c, Suit.Spades);
    }

    public static boolean isTrumpCardWithTrumpSuit(Card c, Suit trumpSuit) {
        return c.getSuit() == trumpSuit;
    }

    // Computes n! / k! / (n-k)! as a double.
    public static double combinations(int n, int k) {
        // Multiplying k+1 through n gives n!/k!, and dividing by 1 through n-k removes (n-k)!. For
        // n=5 and k=2 that is 3*4*5 = 60, divided by 6, giving 10. When k equals n, both loops are
        // skipped and 1.0 is returned.
        double result = 1.0;
        for (int i = k + 1; i <= n; i += 1) {
            result *= i;
        }
        for (int i = 1; i <= n - k; i += 1) {
            result /= i;
        }
        return result;
    }
}
