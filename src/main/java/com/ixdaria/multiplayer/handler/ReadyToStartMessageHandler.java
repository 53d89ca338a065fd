package com.ixdaria.multiplayer.handler;

import java.util.HashMap;
import java.util.Map;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "ready to start" {tableUuid, seconds}: every player at the table is ready and the game starts after the given seconds; posts "MultiplayerGameWillStartNotification" {"seconds"}.
 */
public class ReadyToStartMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("seconds", message.getParameterJson().has("seconds") ? message.getParameterJson().getInt("seconds") : 0);
        notificationCenter.postNotification("MultiplayerGameWillStartNotification", multiplayerState, userInfo);
    }
}
