package com.ixdaria.multiplayer.handler;

import com.ixdaria.multiplayer.state.RoomInfo;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "pool joined" {pool}: this client waits in the pool for a matchmade table; posts "MultiplayerPoolJoinedNotification".
 */
public class PoolJoinedMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {
        multiplayerState.setCurrentPool(new RoomInfo(message.getParameterJson().getJsonObject("pool")));
        notificationCenter.postNotification("MultiplayerPoolJoinedNotification", multiplayerState, null);
    }
}
