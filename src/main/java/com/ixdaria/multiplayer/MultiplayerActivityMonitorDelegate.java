package com.ixdaria.multiplayer;

import com.ixdaria.cardgame.Player;

/**
 * Watches the local player's turns and shows the buttons to boot idle players.
 */
public interface MultiplayerActivityMonitorDelegate {
    void showBootButtonForPlayer(Player player);

    void hideBootButtonForPlayer(Player player);

    boolean isAwaitingHumanPlayer();
}
