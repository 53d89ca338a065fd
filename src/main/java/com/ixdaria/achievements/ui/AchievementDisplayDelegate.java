package com.ixdaria.achievements.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.AchievementLevel;
import com.ixdaria.achievements.AchievementType;

import java.util.List;

/**
 * How a game shows its achievements: their order on the screen, titles, descriptions and images.
 * Registered as "AchievementDisplayDelegate".
 */
public interface AchievementDisplayDelegate {
	List<String> getOrderedAchievementIdsForType(AchievementType type);

	String getTitleForAchievementId(String achievementId);

	String getDescriptionForAchievementId(String achievementId);

	/**
	 * The achievement's image at its level; parent may be null. A notification's image is the
	 * larger one.
	 */
	View createAchievementImageView(Achievement achievement, Context context, ViewGroup parent, boolean forNotification);

	/**
	 * Width in pixels of the image in an achievement's notification.
	 */
	int imageWidthForNotification(AchievementType type, AchievementLevel level);
}
