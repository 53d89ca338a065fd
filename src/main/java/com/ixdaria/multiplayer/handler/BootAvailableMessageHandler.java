/*
 * Looks up the player in the message's seat with playerAt and asks the activity monitor delegate
 * to show a boot button for that player. The delegate is injected by name in the constructor, on
 * top of the fields MessageHandler injects.
 */
package com.ixdaria.multiplayer.handler;

import com.ixdaria.cardgame.Player;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerActivityMonitorDelegate;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "boot available" {position}: the player in that seat has kept the table waiting too long and may be booted.
 */
public class BootAvailableMessageHandler extends MessageHandler {

    private MultiplayerActivityMonitorDelegate multiplayerActivityMonitorDelegate;

    public BootAvailableMessageHandler() {
        DependencyInjector.requestInjection(this, "MultiplayerActivityMonitorDelegate", "multiplayerActivityMonitorDelegate");
    }

    public void setMultiplayerActivityMonitorDelegate(MultiplayerActivityMonitorDelegate multiplayerActivityMonitorDelegate) {
        this.multiplayerActivityMonitorDelegate = multiplayerActivityMonitorDelegate;
    }

    @Override
    public void handle(GameMessage message) {
        Player player = playerAt(message);
        // With no current game (playerAt returns null) or no injected monitor delegate, the
        // message is dropped, not kept for later.
        if (player != null && multiplayerActivityMonitorDelegate != null) {
            multiplayerActivityMonitorDelegate.showBootButtonForPlayer(player);
        }
    }
}
