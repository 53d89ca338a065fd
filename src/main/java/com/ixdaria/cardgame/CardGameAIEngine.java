package com.ixdaria.cardgame;

import com.ixdaria.coding.Codable;
import com.ixdaria.coding.Coder;

import java.util.List;

/**
 * Chooses actions for the player it belongs to.
 */
public abstract class CardGameAIEngine<GameType extends CardGame<?, ?>> implements Codable {

    protected Player player;

    /**
     * Returns one of possibleActions; it does not play it.
     */
    public abstract Action chooseBestActionInGame(GameType game, List<Action> possibleActions);

    public void initializeWithCoder(Coder coder) {
        player = coder.decodeObject("player");
    }

    public void encodeWithCoder(Coder coder) {
        coder.encodeObject("player", player);
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }
}
