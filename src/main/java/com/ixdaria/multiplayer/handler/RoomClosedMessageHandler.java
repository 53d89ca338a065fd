/*
 * Acts only when the message names the current room, and ignores it otherwise.
 */
package com.ixdaria.multiplayer.handler;

import com.ixdaria.multiplayer.state.RoomInfo;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "room closed" {roomUniqueId, [userMessage]}: leaving the current room for the multiplayer main menu.
 */
public class RoomClosedMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {
        RoomInfo room = multiplayerState.getCurrentRoom();
        // A message without roomUniqueId gives null, which never equals the room's id. The room is
        // cleared before the alert is shown and before the navigation to the multiplayer main
        // menu.
        if (room != null && room.getUniqueId().equals(message.getParameterJson().optString("roomUniqueId", null))) {
            multiplayerState.setCurrentRoom(null);
            String userMessage = messageUtils.getUserReadableMessageFromMessage(message);
            multiplayerUiDelegate.displayAlert("Room Closed", userMessage != null ? userMessage : "This room has closed.");
            multiplayerUiDelegate.navigateMultiplayerToMainMenu();
        }
    }
}
