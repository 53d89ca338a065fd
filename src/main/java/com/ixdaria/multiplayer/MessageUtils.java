package com.ixdaria.multiplayer;

import com.ixdaria.dependencies.DependencyInjector;

/**
 * Reads the parts of a server message meant for people.
 */
public class MessageUtils {

    public MessageUtils() {
        DependencyInjector.registerObject(this, "MessageUtils");
    }

    /**
     * The server's "userMessage" text, or null when it sent none.
     */
    public String getUserReadableMessageFromMessage(GameMessage message) {
        return message.getParameterJson().optString("userMessage", null);
    }
}
