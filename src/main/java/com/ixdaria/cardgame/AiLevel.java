package com.ixdaria.cardgame;

import com.ixdaria.json.IntEnumerable;

/**
 * Saved and sent by intValue, which is the ordinal: keep the order.
 */
public enum AiLevel implements IntEnumerable {
    Easy,
    Medium,
    Hard;

    public int intValue() {
        return ordinal();
    }
}
