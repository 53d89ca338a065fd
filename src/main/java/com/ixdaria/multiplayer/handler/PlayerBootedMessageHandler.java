/*
 * Marks the booted seat's player as AI and asks the activity monitor delegate to hide that
 * player's boot button. PlayerSwitchedToAiMessageHandler runs this same handling first and then
 * tells the UI.
 */
package com.ixdaria.multiplayer.handler;

import com.ixdaria.cardgame.Player;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerActivityMonitorDelegate;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "player booted" {position}: that seat's player was booted (the server plays it now); its boot button goes.
 */
public class PlayerBootedMessageHandler extends MessageHandler {

    private MultiplayerActivityMonitorDelegate multiplayerActivityMonitorDelegate;

    public PlayerBootedMessageHandler() {
        DependencyInjector.requestInjection(this, "MultiplayerActivityMonitorDelegate", "multiplayerActivityMonitorDelegate");
    }

    public void setMultiplayerActivityMonitorDelegate(MultiplayerActivityMonitorDelegate multiplayerActivityMonitorDelegate) {
        this.multiplayerActivityMonitorDelegate = multiplayerActivityMonitorDelegate;
    }

    @Override
    public void handle(GameMessage message) {
        // Without a current game, playerAt gives null and nothing changes.
        Player player = playerAt(message);
        if (player != null) {
            player.setAi(true);
            // The AI flag is set even when no monitor delegate was injected; only hiding the
            // button is skipped.
            if (multiplayerActivityMonitorDelegate != null) {
                multiplayerActivityMonitorDelegate.hideBootButtonForPlayer(player);
            }
        }
    }
}
