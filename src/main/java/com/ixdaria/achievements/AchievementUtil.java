package com.ixdaria.achievements;

import com.ixdaria.dependencies.DependencyInjector;
import com.galroren.json.JsonObject;
import com.galroren.util.TimeSource;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * A general utility class for Achievement.
 * 
 *
 */
public class AchievementUtil {
	/**
	 * Cached after the first successful load of AchievementData.json from this class's package.
	 */
	static Map<String, Object> sharedAchievementData;
	
	public static Map<String, Object> getSharedAchievementData() {
		if (sharedAchievementData == null) {
			InputStream inputStream = AchievementUtil.class.getResourceAsStream("AchievementData.json");
			
			String jsonString;
			try {
				jsonString = IOUtils.toString(inputStream, "UTF-8");
				inputStream.close();
			} catch (Exception e) {
				// Any read failure is rethrown unchecked and the cache stays null, so the next
				// call tries again.
				throw new RuntimeException(e);
			}
			
			sharedAchievementData = new JsonObject(jsonString).toMap();
		}
		
		return sharedAchievementData;
	}
	
	public static String getNameForAchievementLevel(AchievementLevel level) {
		// For example, Gold gives "gold".
		return level.name().toLowerCase();
	}
	
	/**
	 * Updates an {@link Achievement} which has {@link AchievementLevel} and which has a progress
	 * based on consecutive events that may be reset when a consecutive event fails to be achieved.
	 * 
	 * @param achievement the Achievement to update
	 * @param thresholds monotonically increasing list of thresholds at which the user achieves 
	 * the next level
	 * @param consecutiveCount the most recent consecutive count for the event
	 */
	public static void updateResettableAchievement(Achievement achievement, List<? extends Number> thresholds, long consecutiveCount) {
		// If the achievement has a level, we can level up immediately. If interrupted, keep the highest level
		// we reached, but reset our progress.
		AchievementLevel initialLevel = achievement.getLevel();
		
		// Counts the thresholds met before the first unmet one. For example, thresholds [3, 5, 10]
		// with count 6 give index 2. AchievementLevel needs at least thresholds.size() + 1 values.
		int achievementIndex = 0;
		for (int i = 0; i < thresholds.size(); i++) {
			if (consecutiveCount >= thresholds.get(i).longValue()) {				
				achievementIndex++;
			} else {
				break;
			}
		}
		
		achievement.setLevel(AchievementLevel.values()[achievementIndex]);
		
		// Every threshold is met, so the achievement is complete.
		if (achievement.getLevel().ordinal() == thresholds.size()) {
			achievement.setProgress(1.0);
			achievement.setDateEarned(getCurrentTime());
			
			return;
		} 
		
		// Must clear this when the achievement clearly reached a new level...
		if (achievement.getLevel().compareTo(initialLevel) < 0) {
			// if we lost progress, remember the high water mark but indicate that we should reset progress.
			achievement.getUserData().put("WasReset", true);
		} else if (achievement.getLevel().compareTo(initialLevel) > 0) {
			// Reaching a new level clears the reset mark and stamps the earn date.
			achievement.getUserData().remove("WasReset");
			achievement.setDateEarned(getCurrentTime());
		}
		
		// This will be true once the user has lost progress at least once.
		if (achievement.getUserData().get("WasReset") != null) {
			// After any reset, the level stays at the high-water mark and progress is the count
			// over that level's full threshold. For example, count 2 against 5 gives 0.4.
			achievement.setLevel(initialLevel);
			if (initialLevel.ordinal() == thresholds.size()) {
				return;
			}
			achievement.setProgress((double)consecutiveCount / thresholds.get(achievement.getLevel().ordinal()).longValue());
			return;
		}
		
		// These pieces of code assume the threshold list will be sorted in non-decreasing order
		long previousThreshold = (achievement.getLevel().ordinal() > 0) ? thresholds.get(achievement.getLevel().ordinal() - 1).longValue() : 0;
		long currentThreshold = thresholds.get(achievement.getLevel().ordinal()).longValue();
		// Thresholds already met are at most the count and the next one is above it, so the
		// divisor is positive. For example, [3, 5, 10] at count 6 gives (6-5)/(10-5) = 0.2.
		achievement.setProgress(((double)(consecutiveCount - previousThreshold)) / (currentThreshold - previousThreshold));
	}
		
	/**
	 * Updates an {@link Achievement} which has {@link AchievementLevel} and which has a progress
	 * based on the current count of an event.
	 * 
	 * @param achievement the Achievement to update
	 * @param thresholds monotonically increasing list of thresholds at which the user achieves 
	 * the next level
	 * @param currentCount the current count for the event
	 * @param resettable if true and progress is already complete, ignore the data; otherwise
	 * level and progress never decrease
	 */
	public static void updateAchievement(Achievement achievement, List<? extends Number> thresholds, long currentCount, boolean resettable) {
		// Once a resettable achievement reaches exactly 1.0, further counts are ignored.
		if (resettable && achievement.getProgress() == 1.0) {
			return;
		}
		
		int achievementIndex = 0;
		for (int i = 0; i < thresholds.size(); i++) {		
			if (currentCount >= thresholds.get(i).longValue()) {				
				achievementIndex++;
			} else {
				break;
			}
		}
		
		AchievementLevel newLevel = AchievementLevel.values()[achievementIndex];
		
		if (!resettable) {
			// When not resettable, level and progress follow currentCount directly, so both can
			// drop.
			achievement.setLevel(newLevel);
			
			if (achievement.getLevel().ordinal() == thresholds.size()) {
				achievement.setProgress(1.0);
				
				return;
			}
			
			// These pieces of code assume the threshold list will be sorted in non-decreasing order
			long previousThreshold = (achievement.getLevel().ordinal() > 0) ? thresholds.get(achievement.getLevel().ordinal() - 1).longValue() : 0;
			long currentThreshold = thresholds.get(achievement.getLevel().ordinal()).longValue();
			achievement.setProgress(((double)(currentCount - previousThreshold)) / (currentThreshold - previousThreshold));
			
			return;
		}
		
		// If the achievement reaches a higher level, we can level up immediately. Otherwise keep the highest level
		// we reached and only ever increase progress.
		
		if (newLevel.ordinal() > achievement.getLevel().ordinal()) {
			achievement.setLevel(newLevel);
			achievement.setDateEarned(getCurrentTime());
			
			if (achievement.getLevel().ordinal() == thresholds.size()) {
				achievement.setProgress(1.0);
				
				return;
			}
			
			// These pieces of code assume the threshold list will be sorted in non-decreasing order
			long previousThreshold = thresholds.get(achievement.getLevel().ordinal() - 1).longValue();
			long currentThreshold = thresholds.get(achievement.getLevel().ordinal()).longValue();
			achievement.setProgress(((double)(currentCount - previousThreshold)) / (currentThreshold - previousThreshold));
		} else if (achievement.getLevel() == newLevel) {
			// These pieces of code assume the threshold list will be sorted in non-decreasing order
			long currentThreshold = thresholds.get(achievement.getLevel().ordinal()).longValue();
			long previousThreshold = (achievement.getLevel().ordinal() > AchievementLevel.Unearned.ordinal()) ? thresholds.get(achievement.getLevel().ordinal() - 1).longValue() : 0;
			
			double newProgress = ((double)(currentCount - previousThreshold)) / (currentThreshold - previousThreshold);
			
			// Within the same level progress only rises. A lower computed level leaves the
			// achievement untouched.
			if (newProgress > achievement.getProgress()) {
				achievement.setProgress(newProgress);
			}
		}
	}
	
	public static void updateAchievement(Achievement achievement, long totalCount, long currentCount, boolean resettable) {
		if (resettable && achievement.getProgress() == 1.0) {
			return;
		}
		
		// Computed in float, so 3 of 4 gives 0.75, but large counts lose precision.
		double newProgress = ((float)currentCount) / totalCount;
		double previousProgress = achievement.getProgress();
		if (newProgress > previousProgress) {
			achievement.setProgress(newProgress);
		}
		
		if (achievement.getProgress() >= 1 && previousProgress < 1) {
			// Stamped only by the call that completes the achievement.
			achievement.setDateEarned(getCurrentTime());
		}
	}
	
	/**
	 * Returns the current time as given by the injected TimeSource.
	 */
	public static Date getCurrentTime() {
		// A TimeSource must be registered under "TimeSource" before any update stamps a date.
		TimeSource timeSource = (TimeSource)DependencyInjector.getObjectWithGlobalId("TimeSource");
		return new Date(timeSource.getCurrentTime());
	}
}
