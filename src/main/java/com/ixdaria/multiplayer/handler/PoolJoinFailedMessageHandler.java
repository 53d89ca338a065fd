/*
 * Clears the current pool and shows an alert with the server's readable message, or with a fixed
 * text when there is none.
 */
package com.ixdaria.multiplayer.handler;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "pool join failed" {userMessage}.
 */
public class PoolJoinFailedMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {
        multiplayerState.setCurrentPool(null);
        String userMessage = messageUtils.getUserReadableMessageFromMessage(message);
        multiplayerUiDelegate.displayAlert("Unable to Join", userMessage != null ? userMessage : "Sorry, no game can be found right now.");
    }
}
