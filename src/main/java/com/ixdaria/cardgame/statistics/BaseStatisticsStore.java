package com.ixdaria.cardgame.statistics;

/**
 * Builds the StatisticsStore counters on getStatValue and setStatValue, which subclasses store.
 */
public abstract class BaseStatisticsStore implements StatisticsStore {

    @Override
    public void incrementValue(String statName, boolean multiplayer) {
        increaseValue(statName, multiplayer, 1);
    }

    @Override
    public void increaseValue(String statName, boolean multiplayer, long amount) {
        setStatValue(statName, multiplayer, getStatValue(statName, multiplayer) + amount);
    }

    @Override
    public long getTotalStatValue(String statName) {
        return getStatValue(statName, false) + getStatValue(statName, true);
    }
}
