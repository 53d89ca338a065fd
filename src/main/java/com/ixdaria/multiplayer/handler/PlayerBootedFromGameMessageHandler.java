package com.ixdaria.multiplayer.handler;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "player booted from game". It does nothing when no game is in progress.
 */
public class PlayerBootedFromGameMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {

        //	If the local player has been booted, show an alert and handle results.

        if (this.multiplayerState.getGame() != null) {

            String title = "Booted from Game";

            String userReadableMessage = this.messageUtils.getUserReadableMessageFromMessage(message);
            // Falls back to fixed text when the message carries no user-readable text.
            String alertMessage = (userReadableMessage == null ? "You have been booted from the game." : userReadableMessage);

            this.multiplayerUiDelegate.displayAlert(title, alertMessage, true);

            // With a table, leaving it is enough. Without one, multiplayer is disconnected only if
            // the room server connection is already gone.
            if (this.multiplayerState.getCurrentTable() != null) {

                this.multiplayerController.leaveTable(true);

            } else {

                // If we're no longer connected to the room server, disconnect.
                if (!this.roomServerConnection.isConnected()) {

                    this.multiplayerController.disconnectMultiplayer();
                }
            }
        }
    }
}
