/*
 * Persists game statistics as one map of counters in the app's key-value store. The map is loaded
 * lazily on first access and written back whole on each change. Each stat is kept separately for
 * single-player and multiplayer play under a composed key. When the DEBUG and SCREENSHOTS system
 * properties are both "true", reads come from a bundled JSON resource instead of the stored map.
 */
package com.ixdaria.cardgame.ui.statistics;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.cardgame.statistics.BaseStatisticsStore;
import com.ixdaria.dependencies.DependencyInjector;
import com.galroren.json.JsonObject;
import com.galroren.util.StreamUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds persistence to the base store; the in-memory map stays null until the first read or reset.
 */
public class AppKeyValueStatisticsStore extends BaseStatisticsStore {

    private AppKeyValueStore appKeyValueStore;
    /**
     * Cached copy of the stored map. It is null until readStatsMapIfNeeded or resetStats runs, and
     * its keys always come from getStatsKey.
     */
    private Map<String, Number> statsMap;

    /**
     * Single key under which the entire map is saved, so every stat shares one stored entry.
     */
    private static final String StatisticsMapKey = "StatisticsMapKey";

    public AppKeyValueStatisticsStore() {
        // appKeyValueStore is filled by injection and is dereferenced on every read, write and
        // reset, so it must be set before any of them runs.
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
    }

    /**
     * Runs the stored lookup only once; later calls reuse the cached map. When nothing is stored
     * yet, an empty HashMap is used, so lookups for unknown stats return null instead of failing.
     */
    private void readStatsMapIfNeeded() {
        if (statsMap == null) {
            statsMap = (Map<String, Number>) appKeyValueStore.getObject(StatisticsMapKey);

            if (statsMap == null) {
                statsMap = new HashMap<>();
            }
        }
    }

    private void saveStatsMap() {
        appKeyValueStore.setObject(StatisticsMapKey, statsMap);
    }

    /**
     * Example: ("GamesWon", true) gives "StatisticsStore:GamesWon:Multi", and ("GamesWon", false)
     * gives "StatisticsStore:GamesWon:Single".
     */
    protected String getStatsKey(String statName, boolean multiplayer) {
        return String.format("StatisticsStore:%s:%s", statName, multiplayer ? "Multi" : "Single");
    }

    @Override
    public long getStatValue(String statName, boolean multiplayer) {
        readStatsMapIfNeeded();

        // Values are read as Number, so any numeric type found in the stored map is converted
        // through longValue below.
        Number n = statsMap.get(getStatsKey(statName, multiplayer));

        // In screenshot mode the stored value is discarded, and each call reads the JSON resource
        // again.
        if ("true".equals(System.getProperty("DEBUG")) && "true".equals(System.getProperty("SCREENSHOTS"))) {
            n = getScreenshotStatValue(statName, multiplayer);
        }

        // A stat that has never been set reads as 0.
        return (n == null ? 0 : n.longValue());
    }

    @Override
    public void setStatValue(String statName, boolean multiplayer, long value) {
        readStatsMapIfNeeded();

        // The long is boxed as a Long. The whole map is saved after each single change, so the
        // stored copy always matches the cache.
        statsMap.put(getStatsKey(statName, multiplayer), value);
        saveStatsMap();
    }

    @Override
    public void resetStats() {
        // Replaces the cache without loading the old map first, then overwrites the stored entry
        // with the empty map.
        statsMap = new HashMap<>();
        saveStatsMap();
    }

    /**
     * Looks up app group name, then "multi" or "single", then statName. If any level is absent it
     * returns 0, which matches the value for an unset stat.
     */
    private long getScreenshotStatValue(String statName, boolean multiplayer) {
        // The resource name is relative, so it is resolved in this class's package.
        String json = StreamUtil.convertStreamToString(AppKeyValueStatisticsStore.class.getResourceAsStream("StatisticsScreenshotData.json"), "UTF-8");
        JsonObject jo = new JsonObject(json);

        if (jo.has(AndroidUtils.getAppGroupName())) {
            jo = jo.getJsonObject(AndroidUtils.getAppGroupName());

            String key = (multiplayer ? "multi" : "single");

            if (jo.has(key)) {
                jo = jo.getJsonObject(key);

                if (jo.has(statName)) {
                    return jo.getLong(statName);
                }
            }
        }

        return 0;
    }

    public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
        this.appKeyValueStore = appKeyValueStore;
    }
}
