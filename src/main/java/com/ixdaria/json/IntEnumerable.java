package com.ixdaria.json;

/**
 * An enum stored and sent by a stable int rather than by its name or ordinal.
 */
public interface IntEnumerable {
    int intValue();
}
