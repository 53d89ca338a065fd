package com.ixdaria.multiplayer.handler;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "switch server" {host, port}: the room server hands this client to another instance; the room connection moves there quietly.
 */
public class SwitchServerMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {
        roomServerConnection.setSwitchingServers(true);
        roomServerConnection.connect(message.getParameterJson().getString("host"), message.getParameterJson().getInt("port"));
    }
}
