package com.ixdaria.achievements.persistence;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.json.JsonArchiver;
import com.ixdaria.json.JsonUnarchiver;
import com.galroren.util.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A place the AchievementDatabase keeps achievements. The achievements travel as the JSON text of
 * a list of encoded Achievements.
 */
public abstract class AchievementPersister {

	/**
	 * Hands the stored achievements, keyed by id, to the callback; nothing stored gives an empty
	 * map, a failed load no call.
	 */
	public abstract void loadAchievements(Function<Map<String, Achievement>> callback);

	public abstract void saveAchievements(List<Achievement> achievements);

	protected static String encodeAchievements(List<Achievement> achievements) {
		JsonArchiver archiver = new JsonArchiver();
		archiver.encodeRootObject(achievements);
		return archiver.toString();
	}

	protected static Map<String, Achievement> decodeAchievements(String json) {
		Map<String, Achievement> achievements = new HashMap<String, Achievement>();
		if (json != null) {
			JsonUnarchiver unarchiver = new JsonUnarchiver();
			unarchiver.setJsonUnarchiverDelegate(className -> "Achievement".equals(className) ? new Achievement() : null);

			List<Achievement> list = unarchiver.decode(json);
			for (Achievement achievement : list) {
				achievements.put(achievement.getKey(), achievement);
			}
		}
		return achievements;
	}
}
