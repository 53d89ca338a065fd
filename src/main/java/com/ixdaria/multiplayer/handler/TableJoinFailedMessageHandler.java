/*
 * Clears the pending join and tells observers which table failed. It then alerts the player with
 * the server's readable text, or with a fixed text when the message has none.
 */
package com.ixdaria.multiplayer.handler;

import java.util.HashMap;
import java.util.Map;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "table join failed" {tableUuid, userMessage}: posts "MultiplayerTableJoinFailedNotification" {MultiplayerTableUuidUserInfoKey} and tells the player.
 */
public class TableJoinFailedMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {
        // Cleared before posting, so observers of the notification already see that no join is
        // awaited.
        multiplayerState.setAwaitingJoinTableUuid(null);
        Map<String, Object> userInfo = new HashMap<>();
        // The null default puts a null value under the key when the message has no tableUuid.
        userInfo.put("MultiplayerTableUuidUserInfoKey", message.getParameterJson().optString("tableUuid", null));
        notificationCenter.postNotification("MultiplayerTableJoinFailedNotification", multiplayerState, userInfo);
        String userMessage = messageUtils.getUserReadableMessageFromMessage(message);
        multiplayerUiDelegate.displayAlert("Unable to Join", userMessage != null ? userMessage : "Sorry, that table can't be joined right now.");
    }
}
