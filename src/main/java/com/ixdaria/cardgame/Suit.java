package com.ixdaria.cardgame;

/**
 * intValue is the ordinal and indexes arrays of size 4 and realSuits(); Card ids and the hand's
 * suit order depend on it. None marks a card not yet known and comes last.
 */
public enum Suit {
    Hearts("H", SuitColor.Red),
    Spades("S", SuitColor.Black),
    Diamonds("D", SuitColor.Red),
    Clubs("C", SuitColor.Black),
    None("N", null);

    private static final Suit[] RealSuits = {Hearts, Spades, Diamonds, Clubs};

    private final String letter;
    private final SuitColor color;

    Suit(String letter, SuitColor color) {
        this.letter = letter;
        this.color = color;
    }

    public int intValue() {
        return ordinal();
    }

    public String letterString() {
        return letter;
    }

    /**
     * Null for None.
     */
    public SuitColor getColor() {
        return color;
    }

    /**
     * The four playing suits, in intValue order. A new array each call.
     */
    public static Suit[] realSuits() {
        return RealSuits.clone();
    }

    /**
     * The suit whose letterString is letter, or None.
     */
    public static Suit suitForLetter(String letter) {
        for (Suit suit : values()) {
            if (suit.letter.equals(letter)) {
                return suit;
            }
        }
        return None;
    }
}
