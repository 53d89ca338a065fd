package com.ixdaria.achievements;

import com.ixdaria.achievements.observer.BaseAchievementObserver;
import com.ixdaria.achievements.observer.CardGameAchievementObserver;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the achievements and the observers that update them. The observers see the game
 * notifications named below; an achievement an observer updated is stored through the
 * "AchievementDatabase", and AchievementNotificationProgressUpdated names what changed, completed
 * or reached a new level. Subclasses add their game's achievements and observers.
 */
public class AchievementManager {

	private static final String[] ObservedNotificationNames = {
		"HandDidStartNotification",
		"TrickDidEndNotification",
		"HandDidEndNotification",
		"PlayerDidTakeActionNotification",
		"GameDidEndNotification",
		AchievementNotifications.AchievementNotificationGenericAchievementAction
	};

	private final Map<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();

	private final Map<String, List<BaseAchievementObserver>> observersById = new LinkedHashMap<String, List<BaseAchievementObserver>>();

	private NotificationCenter notificationCenter;

	private AchievementDatabase achievementDatabase;

	/**
	 * Registers "AchievementManager" first, since the merger used in loading asks for it, then sets
	 * up the achievements and their observers and merges in the stored copies.
	 */
	public AchievementManager() {
		DependencyInjector.registerObject(this, "AchievementManager");
		DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
		DependencyInjector.requestInjection(this, "AchievementDatabase", "achievementDatabase");

		setupAchievements();
		setupAchievementObservers();

		for (String name : ObservedNotificationNames) {
			notificationCenter.addObserver(this, "onNotification", name);
		}
		notificationCenter.addObserver(this, "onRefreshRequested", AchievementNotifications.AchievementNotificationRefreshRequested);

		achievementDatabase.loadAchievements(achievements);
	}

	/**
	 * The achievements every card game has.
	 */
	public void setupAchievements() {
		setupSingleAchievement(AchievementIds.Grandmaster, AchievementType.Elite);
		setupSingleAchievement(AchievementIds.Unstoppable, AchievementType.Elite);
		setupSingleAchievement(AchievementIds.Professional, AchievementType.Elite);
		setupSingleAchievement(AchievementIds.Mountaineer, AchievementType.Elite);

		setupSingleAchievement(AchievementIds.Trickster, AchievementType.Mastery);
		setupSingleAchievement(AchievementIds.Champion, AchievementType.Mastery);
		setupSingleAchievement(AchievementIds.WorldChampion, AchievementType.Mastery);
		setupSingleAchievement(AchievementIds.Skilled, AchievementType.Mastery);
		setupSingleAchievement(AchievementIds.Obsessed, AchievementType.Mastery);

		setupSingleAchievement(AchievementIds.WarmingUp, AchievementType.Extra);
		setupSingleAchievement(AchievementIds.Connected, AchievementType.Extra);
		setupSingleAchievement(AchievementIds.NightOwl, AchievementType.Extra);
		setupSingleAchievement(AchievementIds.Socializer, AchievementType.Extra);
		setupSingleAchievement(AchievementIds.Dedicated, AchievementType.Extra);
	}

	/**
	 * Socializer's rule is the game's, since sharing is.
	 */
	public void setupAchievementObservers() {
		for (String achievementId : AchievementUtil.getSharedAchievementData().keySet()) {
			if (!achievementId.equals(AchievementIds.Socializer)) {
				setupSingleAchievementObserver(new CardGameAchievementObserver(achievementId), achievementId);
			}
		}
	}

	/**
	 * A new achievement is Unearned with no progress.
	 */
	protected void setupSingleAchievement(String achievementId, AchievementType type) {
		Achievement achievement = new Achievement();
		achievement.setKey(achievementId);
		achievement.setType(type);
		achievement.setLevel(AchievementLevel.Unearned);
		achievement.setProgress(0);

		achievements.put(achievementId, achievement);
	}

	protected void setupSingleAchievementObserver(BaseAchievementObserver observer, String achievementId) {
		List<BaseAchievementObserver> observers = observersById.get(achievementId);
		if (observers == null) {
			observers = new ArrayList<BaseAchievementObserver>();
			observersById.put(achievementId, observers);
		}

		observers.add(observer);
	}

	/**
	 * Hands the notification to the observers of each achievement not yet completed. A completed
	 * achievement is left as it is.
	 */
	public void onNotification(Notification notification) {
		List<Achievement> updated = new ArrayList<Achievement>();
		List<Achievement> completed = new ArrayList<Achievement>();
		List<Achievement> completedTier = new ArrayList<Achievement>();

		for (Map.Entry<String, List<BaseAchievementObserver>> entry : observersById.entrySet()) {
			Achievement achievement = achievements.get(entry.getKey());
			if (achievement.isCompleted()) {
				continue;
			}

			AchievementLevel initialLevel = achievement.getLevel();
			boolean changed = false;
			for (BaseAchievementObserver observer : entry.getValue()) {
				changed |= observer.updateAchievement(achievement, notification);
			}

			if (changed) {
				refreshAchievement(achievement);
				updated.add(achievement);

				if (achievement.isCompleted()) {
					if (achievement.getDateEarned() == null) {
						achievement.setDateEarned(AchievementUtil.getCurrentTime());
					}
					completed.add(achievement);
				} else if (achievement.getLevel().compareTo(initialLevel) > 0) {
					completedTier.add(achievement);
				}
			}
		}

		if (!updated.isEmpty()) {
			achievementDatabase.saveAchievements(achievements);

			Map<String, Object> userInfo = new HashMap<String, Object>();
			userInfo.put(AchievementNotifications.UserInfoSourceNotificationKey, notification);
			userInfo.put(AchievementNotifications.UserInfoUpdatedAchievementsArrayKey, updated);
			userInfo.put(AchievementNotifications.UserInfoCompletedAchievementsArrayKey, completed);
			userInfo.put(AchievementNotifications.UserInfoCompletedTierAchievementsArrayKey, completedTier);
			notificationCenter.postNotification(AchievementNotifications.AchievementNotificationProgressUpdated, this, userInfo);
		}
	}

	public void onRefreshRequested(Notification notification) {
		achievementDatabase.loadAchievements(achievements);
	}

	/**
	 * Makes a stored or merged copy whole: a missing level is Unearned, missing user data empty,
	 * and the type is the one this game sets up for the key.
	 */
	public void refreshAchievement(Achievement achievement) {
		if (achievement.getLevel() == null) {
			achievement.setLevel(AchievementLevel.Unearned);
		}

		if (achievement.getUserData() == null) {
			achievement.setUserData(new HashMap<String, Object>());
		}

		Achievement setUp = achievements.get(achievement.getKey());
		if (setUp != null) {
			achievement.setType(setUp.getType());
		}
	}

	/**
	 * Starts every achievement again at Unearned and stores that.
	 */
	public void resetAllAchievements() {
		for (Achievement achievement : new ArrayList<Achievement>(achievements.values())) {
			setupSingleAchievement(achievement.getKey(), achievement.getType());
		}

		achievementDatabase.saveAchievements(achievements);
		notificationCenter.postNotification(AchievementNotifications.AchievementNotificationProgressUpdated, this, null);
	}

	public Achievement getAchievement(String achievementId) {
		return achievements.get(achievementId);
	}

	public void setNotificationCenter(NotificationCenter notificationCenter) {
		this.notificationCenter = notificationCenter;
	}

	public void setAchievementDatabase(AchievementDatabase achievementDatabase) {
		this.achievementDatabase = achievementDatabase;
	}
}
