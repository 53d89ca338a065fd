/*
 * Reconciles two copies of the same achievement by copying the state of whichever is further along
 * into the second one. Both are refreshed through the injected AchievementManager first, so the
 * manager must be in place before mergeAchievements is called.
 */
package com.ixdaria.achievements;

import com.ixdaria.dependencies.DependencyInjector;

import java.util.HashMap;

/**
 * An utility class which can merge two Achievement(s) together.
 * 
 *
 */
public class AchievementMerger {
	AchievementManager achievementManager;
	
	public AchievementMerger() {
		DependencyInjector.registerObject(this, "AchievementMerger");
		DependencyInjector.requestInjection(this, "AchievementManager", "achievementManager");
	}
	
	public boolean mergeAchievements(Achievement source1, Achievement source2) {
		this.achievementManager.refreshAchievement(source1);
		this.achievementManager.refreshAchievement(source2);
		
		Achievement sourceAchievement = null;
		// Take the higher level of the two.
		if (source1.getLevel().compareTo(source2.getLevel()) > 0) {
			sourceAchievement = source1;
		} else if (source1.getLevel().compareTo(source2.getLevel()) < 0) {
			sourceAchievement = source2;
		} else {
			// Both at the same level. Merge by greater progress.
			if (source1.getProgress() > source2.getProgress()) {
				sourceAchievement = source1;
			} else {
				sourceAchievement = source2;
			}
		}
		
		// Only the second achievement is ever updated.
		Achievement targetAchievement = source2;
		
		if (sourceAchievement != targetAchievement) {
			targetAchievement.setLevel(sourceAchievement.getLevel());
			targetAchievement.setProgress(sourceAchievement.getProgress());
			targetAchievement.setDateEarned(sourceAchievement.getDateEarned());
			targetAchievement.setProgressText(sourceAchievement.getProgressText());
			// Key and type are left alone; the user data goes into a new map so the two
			// achievements do not share one.
			targetAchievement.setUserData(new HashMap<String, Object>(sourceAchievement.getUserData()));
			
			return true;
		}
		
		return false;
	}
	
	public void setAchievementManager(AchievementManager achievementManager) {
		this.achievementManager = achievementManager;
	}
}
