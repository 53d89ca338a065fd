package com.ixdaria.multiplayer.ui;

/**
 * An activity showing the ChatFragment, which closes the chat after a canned phrase while
 * matchmaking.
 */
public interface ChatActivity {
    void hideChat();
}
