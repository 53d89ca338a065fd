package com.ixdaria.multiplayer.handler;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "heartbeat": answered at once on the same connection, so the server knows this client is there.
 */
public class HeartbeatMessageHandler extends MessageHandler {

    @Override
    public boolean handleMessagesInBackground() {
        return true;
    }

    @Override
    public void handle(GameMessage message) {
        if (message.getServerConnection() != null) {
            message.getServerConnection().sendMessage(new GameMessage("heartbeat"));
        }
    }
}
