package com.ixdaria.games.state;

/**
 * Seats clockwise from South. A game's player list follows this order, so list indices 0 and 2
 * (South, North) are one team and 1 and 3 (East, West) the other.
 */
public enum PlayerPosition {
    South,
    East,
    North,
    West
}
