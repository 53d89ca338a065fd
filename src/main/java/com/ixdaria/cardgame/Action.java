package com.ixdaria.cardgame;

import com.ixdaria.coding.Codable;
import com.ixdaria.coding.Coder;

/**
 * Something a player does in a game: a bid, a pass, playing a card. It holds no state of its own.
 */
public class Action implements Codable {

    public void initializeWithCoder(Coder coder) {
    }

    public void encodeWithCoder(Coder coder) {
    }
}
