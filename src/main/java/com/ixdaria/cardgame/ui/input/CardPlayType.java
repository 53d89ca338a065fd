package com.ixdaria.cardgame.ui.input;

/**
 * How a card is played, as bits: FromHand is a card played out of the local player's hand.
 */
public enum CardPlayType {
    FromHand(1);

    private final int value;

    CardPlayType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
