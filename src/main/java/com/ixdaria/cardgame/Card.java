/*
 * Playing card made of a suit and a rank, ordered by rank then suit and hashed by a numeric id. It
 * converts to and from short strings made of a rank character followed by a suit character.
 */
package com.ixdaria.cardgame;

import com.ixdaria.json.JsonSerializable;

import java.io.Serializable;

public class Card implements Comparable<Card>, JsonSerializable, Serializable {

    private Suit suit;
    private Rank rank;

    public Card(Suit suit, Rank rank) {
        this.suit = suit;
        this.rank = rank;
    }

    /**
     * The default card has Suit.None, which getId maps to -1 and getSuitSymbol to a question mark.
     */
    public Card() {
        this.suit = Suit.None;
        this.rank = Rank.Ace;
    }

    /**
     * Reads only the first two characters: the first through Rank.rankForString, the second
     * through Suit.suitForLetter. A string shorter than two characters throws.
     */
    public Card(String c) {
        this.rank = Rank.rankForString(c.substring(0, 1));
        this.suit = Suit.suitForLetter(c.substring(1, 2));
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof Card) {
            Card c = (Card)o;

            // Suit and rank are compared by identity, so equality depends on the same two fields
            // as compareTo and getId.
            if (c.getSuit() == suit && c.getRank() == rank) {
                return true;
            }
        }

        return false;
    }

    public Suit getSuit() {
        return suit;
    }

    public Rank getRank() {
        return rank;
    }

    public String getSuitLetterString() {
        return suit.letterString();
    }

    public String getSuitSymbol() {
        switch (suit) {
            case Hearts: return "\u2665";
            case Spades: return "\u2660";
            case Diamonds: return "\u2666";
            case Clubs: return "\u2663";
            case None: return "?";
        }

        return "?";
    }

    public String getRankString() {
        return rank.stringValue();
    }

    /**
     * Orders by rank intValue first, then by suit declaration order; returns 0 exactly when both
     * match, which agrees with equals.
     */
    public int compareTo(Card o) {
        if(o.getRank().intValue()>this.rank.intValue()) {
            return -1;
        } else if(o.getRank().intValue()<this.rank.intValue()) {
            return 1;
        } else {
            if(o.getSuit().ordinal()>this.suit.ordinal()) {
                return -1;
            } else if(o.getSuit().ordinal()<this.suit.ordinal()) {
                return 1;
            }else{
                return 0;
            }
        }
    }

    public Object toJsonProxy() {
        return getRankString() + this.suit.toString().substring(0, 1);
    }

    /**
     * Takes the first rank whose string equals the first character and the first suit whose name
     * starts with the second character; if nothing matches, that field keeps its previous value.
     */
    public void initializeWithJsonProxy(Object proxy) {
        String string = (String)proxy;

        for (Rank rk : Rank.values()) {
            if (string.substring(0, 1).equals(rk.stringValue())) {
                this.rank = rk;
                break;
            }
        }

        for (Suit st : Suit.values()) {
            if (string.substring(1, 2).equals(st.toString().substring(0, 1))) {
                this.suit = st;
                break;
            }
        }
    }

    public String toString() {
        return this.rank.stringValue() + this.suit.letterString();
    }

    public int hashCode() {
        // Equal cards share suit and rank and therefore share an id; every card with Suit.None
        // hashes to -1.
        return this.getId();
    }

    public int getId() {
        if (this.suit == Suit.None) {
            return -1;
        } else {
            // Gives each suit a block of 13 ids, starting at rank value 2. For a suit intValue of
            // 1 and a rank intValue of 14 the id is 1 * 13 + 12 = 25.
            return this.suit.intValue() * 13 + (this.rank.intValue() - 2);
        }
    }

    public SuitColor getColor() {
        return this.suit.getColor();
    }

    public String getLogDescription() {
        return String.format("%s%s", getRankString(), getSuitLetterString());
    }
}
