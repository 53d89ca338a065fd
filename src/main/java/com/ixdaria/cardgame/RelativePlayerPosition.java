package com.ixdaria.cardgame;

import com.ixdaria.games.state.PlayerPosition;

/**
 * Where a seat appears on screen to the viewing player, who is always at the Bottom.
 * toString gives the name, which scene object names are built from.
 */
public enum RelativePlayerPosition {
    Bottom,
    Left,
    Top,
    Right;

    /**
     * Where position appears to a player seated at basePosition: the next seat clockwise is on
     * the left. For example, East seen from South is Right.
     */
    public static RelativePlayerPosition positionRelativeToPosition(PlayerPosition position, PlayerPosition basePosition) {
        return values()[(basePosition.ordinal() - position.ordinal() + 4) % 4];
    }
}
