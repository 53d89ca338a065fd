package com.ixdaria.cardgame;

import com.ixdaria.coding.Codable;
import com.ixdaria.coding.Coder;
import com.ixdaria.games.state.PlayerPosition;

import java.util.List;

/**
 * A seat in a game. Subclasses choose actions in makePlayInGame; this base class makes none.
 */
public class Player implements Codable {

    protected String name;
    protected PlayerPosition position;
    protected boolean ai;

    public Player() {
    }

    /**
     * Asked when it is this player's turn; the player answers with game.playAction, now or later.
     */
    public void makePlayInGame(CardGame<?, ?> game, List<Action> possibleActions) {
    }

    /**
     * Where this player appears on the screen of the given player.
     */
    public RelativePlayerPosition getPositionRelativeToPlayer(Player player) {
        return RelativePlayerPosition.positionRelativeToPosition(position, player.getPosition());
    }

    /**
     * "Bottom", "Left", "Top" or "Right".
     */
    public String getPositionStringRelativeToPlayer(Player player) {
        return getPositionRelativeToPlayer(player).toString();
    }

    public void initializeWithCoder(Coder coder) {
        name = coder.decodeObject("name");
        position = coder.decodeEnum("position", PlayerPosition.class);
        ai = coder.decodeBoolean("ai");
    }

    public void encodeWithCoder(Coder coder) {
        coder.encodeObject("name", name);
        coder.encodeEnum("position", position);
        coder.encodeBoolean("ai", ai);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PlayerPosition getPosition() {
        return position;
    }

    public void setPosition(PlayerPosition position) {
        this.position = position;
    }

    public boolean isAi() {
        return ai;
    }

    public void setAi(boolean ai) {
        this.ai = ai;
    }

    @Override
    public String toString() {
        return name;
    }
}
