package com.ixdaria.multiplayer.handler;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "alert" {[title], userMessage}: a message from the server for the player.
 */
public class AlertMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {
        multiplayerUiDelegate.displayAlert(message.getParameterJson().optString("title", "Multiplayer"), messageUtils.getUserReadableMessageFromMessage(message));
    }
}
