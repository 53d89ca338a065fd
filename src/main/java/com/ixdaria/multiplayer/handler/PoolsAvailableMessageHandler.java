package com.ixdaria.multiplayer.handler;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "pools available" {pools: [...]}: keeps the matchmaking pools and posts "MultiplayerPoolsAvailableNotification".
 */
public class PoolsAvailableMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {
        multiplayerState.setPools(RoomsAvailableMessageHandler.readRooms(message.getParameterJson().getJsonArray("pools")));
        notificationCenter.postNotification("MultiplayerPoolsAvailableNotification", multiplayerState, null);
    }
}
