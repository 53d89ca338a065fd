package com.ixdaria.multiplayer.handler;

import com.ixdaria.multiplayer.MultiplayerDialogType;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "start game failed" {reason, [userMessage]}: reason "outOfTokens" shows the out-of-tokens dialog, any other the server's message.
 */
public class StartGameFailedMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {
        if ("outOfTokens".equals(message.getParameterJson().optString("reason", null))) {
            notificationCenter.postNotification("MultiplayerGameFailedToStartNotification", multiplayerController, null);
            multiplayerUiDelegate.displayDialog(MultiplayerDialogType.OutOfTokens);
        } else {
            multiplayerController.gameFailedToStart(messageUtils.getUserReadableMessageFromMessage(message));
        }
    }
}
