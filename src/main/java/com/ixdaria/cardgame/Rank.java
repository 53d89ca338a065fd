package com.ixdaria.cardgame;

/**
 * The thirteen ranks, low to high; intValue runs from 2 (Two) to 14 (Ace). stringValue is one
 * character, "T" for Ten.
 */
public enum Rank {
    Two(2, "2"),
    Three(3, "3"),
    Four(4, "4"),
    Five(5, "5"),
    Six(6, "6"),
    Seven(7, "7"),
    Eight(8, "8"),
    Nine(9, "9"),
    Ten(10, "T"),
    Jack(11, "J"),
    Queen(12, "Q"),
    King(13, "K"),
    Ace(14, "A");

    public static final Rank[] HighToLow = {Ace, King, Queen, Jack, Ten, Nine, Eight, Seven, Six, Five, Four, Three, Two};

    private final int intValue;
    private final String stringValue;

    Rank(int intValue, String stringValue) {
        this.intValue = intValue;
        this.stringValue = stringValue;
    }

    public int intValue() {
        return intValue;
    }

    public String stringValue() {
        return stringValue;
    }

    /**
     * The rank whose stringValue is s, or null.
     */
    public static Rank rankForString(String s) {
        for (Rank rank : values()) {
            if (rank.stringValue.equals(s)) {
                return rank;
            }
        }
        return null;
    }
}
