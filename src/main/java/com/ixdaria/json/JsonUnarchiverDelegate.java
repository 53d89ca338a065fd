package com.ixdaria.json;

/**
 * Lets a caller supply the object for an encoded class name before the object factory is asked,
 * for instance the local player's own class when a game arrives from the server.
 */
public interface JsonUnarchiverDelegate {
    /**
     * @return the empty object to decode into, or null to let the object factory make it.
     */
    Object createObjectForClassName(String className);
}
