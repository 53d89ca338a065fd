package com.ixdaria.json;

/**
 * An object written to JSON as a simple proxy value (such as a string) instead of its fields.
 */
public interface JsonSerializable {
    Object toJsonProxy();

    /**
     * Called on an instance made with the no-argument constructor.
     */
    void initializeWithJsonProxy(Object proxy);
}
