/*
 * Holds the string names of the achievement notifications and of the user-info keys that go with
 * them; each value is the same text as its constant's name.
 */
package com.ixdaria.achievements;

/**
 * Constants relating to notifications for achievements.
 * 
 *
 */
public class AchievementNotifications {
	public static final String AchievementNotificationGenericAchievementAction = "AchievementNotificationGenericAchievementAction";
	
	public static final String AchievementNotificationProgressUpdated = "AchievementNotificationProgressUpdated";
	
	public static final String AchievementNotificationRefreshRequested = "AchievementNotificationRefreshRequested";
	
	public static final String AchievementNotificationDatabaseMerged = "AchievementNotificationDatabaseMerged";
	
	/**
	 * From here down, the keys name entries in a notification's user info, such as arrays of
	 * updated or completed achievements, a completed flag or tier, or a single achievement.
	 */
	public static final String UserInfoSourceNotificationKey = "UserInfoSourceNotificationKey";
	
	public static final String UserInfoUpdatedAchievementsArrayKey = "UserInfoUpdatedAchievementsArrayKey";
	
	public static final String UserInfoCompletedAchievementsArrayKey = "UserInfoCompletedAchievementsArrayKey";
	
	public static final String UserInfoCompletedKey = "UserInfoCompletedKey";
	
	public static final String UserInfoAchievementKey = "UserInfoAchievementKey";
	
	public static final String UserInfoCompletedTierKey = "UserInfoCompletedTierKey";
	
	public static final String UserInfoCompletedTierAchievementsArrayKey = "UserInfoCompletedTierAchievementsArrayKey";
}
