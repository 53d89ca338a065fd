package com.ixdaria.cardgame.statistics;

import com.ixdaria.dependencies.DependencyInjector;

/**
 * Builds the StatisticsStore counters on getStatValue and setStatValue, which subclasses store.
 * A store registers itself as "StatisticsStore", where the trackers and the statistics screen
 * find it.
 */
public abstract class BaseStatisticsStore implements StatisticsStore {

    public BaseStatisticsStore() {
        DependencyInjector.registerObject(this, "StatisticsStore");
    }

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
