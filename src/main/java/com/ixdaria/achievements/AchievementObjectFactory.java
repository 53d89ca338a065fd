/*
 * Builds the achievement objects in one pass: the merger, the achievement database with its two
 * persisters, and the notification display controller.
 */
package com.ixdaria.achievements;

import com.ixdaria.achievements.persistence.AccountServiceAchievementPersister;
import com.ixdaria.achievements.persistence.LocalAchievementPersister;
import com.ixdaria.achievements.ui.AchievementNotificationDisplayController;
import com.ixdaria.dependencies.DependencyInjector;

/**
 * 
 * Bootstraps achievement-related model classes and registers them with the DependencyInjector 
 * for injection to consuming classes app-wide.
 * 
 *
 */
public class AchievementObjectFactory {
	public static void createObjects() {
		// No reference is kept; the constructor registers the merger with the DependencyInjector
		// itself.
		new AchievementMerger();
		
		AchievementDatabase achievementDatabase = AchievementDatabase.create();
		DependencyInjector.registerObject(achievementDatabase, "AchievementDatabase");
		
		// The local persister is added ahead of the account-service one.
		achievementDatabase.addAchievementPersister(new LocalAchievementPersister());
		achievementDatabase.addAchievementPersister(new AccountServiceAchievementPersister());
		
		new AchievementNotificationDisplayController();
	}
}
