package com.ixdaria.cardgame.spades;

import com.ixdaria.json.IntEnumerable;

/**
 * Stages of one hand, in order; the int values are sent with action notifications.
 */
public enum SpadesHandGameplayStage implements IntEnumerable {
    BidStage(0),
    PlayCardsStage(1),
    HandOverStage(2);

    private final int intValue;

    SpadesHandGameplayStage(int iv) {
        this.intValue = iv;
    }

    public int intValue() {
        return this.intValue;
    }
}
