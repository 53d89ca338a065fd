package com.ixdaria.cardgame.statistics;

/**
 * Named counters kept apart for single player and multiplayer games. A stat never set reads 0.
 */
public interface StatisticsStore {
    long getStatValue(String statName, boolean multiplayer);

    void setStatValue(String statName, boolean multiplayer, long value);

    void incrementValue(String statName, boolean multiplayer);

    void increaseValue(String statName, boolean multiplayer, long amount);

    /**
     * Single player and multiplayer values added together.
     */
    long getTotalStatValue(String statName);

    void resetStats();
}
