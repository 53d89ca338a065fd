package com.ixdaria.achievements;

import com.ixdaria.achievements.persistence.AchievementPersister;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the achievements through its persisters (on the device, with the account). Loading merges
 * each persister's copy into the live achievements with the AchievementMerger, so the furthest
 * progress wins; a merge that changed something is stored through every persister and posts
 * AchievementNotificationDatabaseMerged.
 */
public class AchievementDatabase {

	private final List<AchievementPersister> achievementPersisters = new ArrayList<AchievementPersister>();

	private AchievementMerger achievementMerger;

	private NotificationCenter notificationCenter;

	public static AchievementDatabase create() {
		return new AchievementDatabase();
	}

	private AchievementDatabase() {
		DependencyInjector.requestInjection(this, "AchievementMerger", "achievementMerger");
		DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
	}

	public void addAchievementPersister(AchievementPersister achievementPersister) {
		achievementPersisters.add(achievementPersister);
	}

	/**
	 * Merges the stored copies into achievements, keyed by id. A persister may answer later (the
	 * account's answers once downloaded).
	 */
	public void loadAchievements(final Map<String, Achievement> achievements) {
		for (AchievementPersister achievementPersister : achievementPersisters) {
			achievementPersister.loadAchievements(stored -> mergeAchievements(achievements, stored));
		}
	}

	private void mergeAchievements(Map<String, Achievement> achievements, Map<String, Achievement> stored) {
		boolean changed = false;

		for (Achievement storedAchievement : stored.values()) {
			Achievement achievement = achievements.get(storedAchievement.getKey());
			if (achievement != null && achievementMerger.mergeAchievements(storedAchievement, achievement)) {
				changed = true;
			}
		}

		if (changed) {
			saveAchievements(achievements);
			notificationCenter.postNotification(AchievementNotifications.AchievementNotificationDatabaseMerged, this, null);
		}
	}

	/**
	 * Each persister stores copies, so later changes to the live achievements don't reach it.
	 */
	public void saveAchievements(Map<String, Achievement> achievements) {
		List<Achievement> copies = new ArrayList<Achievement>();
		for (Achievement achievement : achievements.values()) {
			copies.add(achievement.clone());
		}

		for (AchievementPersister achievementPersister : achievementPersisters) {
			achievementPersister.saveAchievements(copies);
		}
	}

	public void setAchievementMerger(AchievementMerger achievementMerger) {
		this.achievementMerger = achievementMerger;
	}

	public void setNotificationCenter(NotificationCenter notificationCenter) {
		this.notificationCenter = notificationCenter;
	}
}
