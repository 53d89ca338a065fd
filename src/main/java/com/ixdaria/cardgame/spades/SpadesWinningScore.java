/*
 * Lists the three allowed target scores, each with its point value; fromIntValue maps a stored
 * number back to its constant.
 */
package com.ixdaria.cardgame.spades;

public enum SpadesWinningScore {
    Score250(250),
    Score500(500),
    Score750(750);

    private final int intValue;

    SpadesWinningScore(int value) {
        intValue = value;
    }

    public int intValue() {
        return intValue;
    }

    /**
     * Searches the constants in order; any number other than 250, 500 or 750 throws a
     * RuntimeException.
     */
    public static SpadesWinningScore fromIntValue(int value) {
        for (SpadesWinningScore winningScore: values()) {
            if (winningScore.intValue() == value) {
                return winningScore;
            }
        }
        throw new RuntimeException("Invalid SpadesWinningScore value: " + value);
    }
}
