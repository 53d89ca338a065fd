/*
 * Lists four bidding styles, each carrying a fixed int code.
 */
package com.ixdaria.cardgame.spades;

import com.ixdaria.json.IntEnumerable;

public enum SpadesBiddingStrategy implements IntEnumerable {
    /**
     * Codes run 0 to 3 in declaration order, and intValue returns them.
     */
    VeryConservative(0),
    Conservative(1),
    Normal(2),
    Aggressive(3);

    // *** ATTRIBUTES
    private final int intValue;
    
    
    // *** CONSTRUCTORS
    SpadesBiddingStrategy(int intValue) {
        this.intValue = intValue;
    }
    
    
    // *** IMPLEMENT: INTENUMERABLE
    @Override
    public int intValue() {
        return intValue;
    }
}
