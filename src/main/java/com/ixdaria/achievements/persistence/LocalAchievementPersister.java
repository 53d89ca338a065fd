/*
 * Reads and writes the whole achievement list as one JSON string in the app key-value store, and
 * calls back before loadAchievements returns.
 */
package com.ixdaria.achievements.persistence;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.dependencies.DependencyInjector;
import com.galroren.util.Function;

import java.util.List;
import java.util.Map;

/**
 * Keeps the achievements on the device, in the key-value store under "Achievements".
 */
public class LocalAchievementPersister extends AchievementPersister {

	private static final String AchievementsKey = "Achievements";

	private AppKeyValueStore appKeyValueStore;

	public LocalAchievementPersister() {
		DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
	}

	@Override
	public void loadAchievements(Function<Map<String, Achievement>> callback) {
		// A null string from the store decodes to an empty map, so a first launch still gets a
		// callback.
		callback.run(decodeAchievements(appKeyValueStore.getString(AchievementsKey)));
	}

	@Override
	public void saveAchievements(List<Achievement> achievements) {
		// Each save replaces the previous string as a whole.
		appKeyValueStore.setString(AchievementsKey, encodeAchievements(achievements));
	}

	public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
		this.appKeyValueStore = appKeyValueStore;
	}
}
