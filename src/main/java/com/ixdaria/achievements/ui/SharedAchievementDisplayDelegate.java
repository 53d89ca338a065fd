/*
 * Section order comes from fixed id lists per type. Titles and descriptions are looked up by id in
 * the shared achievement data, and images come from one drawable per level, sized for either the
 * list or a notification. Constructing an instance registers it under the id that
 * AchievementActivity and AchievementNotificationDisplayController request.
 */
package com.ixdaria.achievements.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.AchievementIds;
import com.ixdaria.achievements.AchievementLevel;
import com.ixdaria.achievements.AchievementType;
import com.ixdaria.achievements.AchievementUtil;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.dependencies.DependencyInjector;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Shows the achievements every card game has, with titles and descriptions from
 * AchievementData.json. Registers itself as "AchievementDisplayDelegate"; a game's subclass adds
 * its own achievements.
 */
public class SharedAchievementDisplayDelegate implements AchievementDisplayDelegate {

	/**
	 * Indexed by the level's ordinal, so the entries must follow the order of the AchievementLevel
	 * constants, and an ordinal of 4 or more would be out of range.
	 */
	private static final int[] ImageIdsByLevel = {
		R.drawable.achievement_unearned, R.drawable.achievement_bronze, R.drawable.achievement_silver, R.drawable.achievement_gold
	};

	public SharedAchievementDisplayDelegate() {
		DependencyInjector.registerObject(this, "AchievementDisplayDelegate");
	}

	@Override
	public List<String> getOrderedAchievementIdsForType(AchievementType type) {
		// Arrays.asList gives fixed-size lists, so callers cannot add or remove ids.
		if (type == AchievementType.Elite)
			return Arrays.asList(AchievementIds.Grandmaster, AchievementIds.Unstoppable, AchievementIds.Professional, AchievementIds.Mountaineer);

		if (type == AchievementType.Mastery)
			return Arrays.asList(AchievementIds.Trickster, AchievementIds.Champion, AchievementIds.WorldChampion, AchievementIds.Skilled, AchievementIds.Obsessed);

		if (type == AchievementType.Extra)
			return Arrays.asList(AchievementIds.WarmingUp, AchievementIds.Connected, AchievementIds.NightOwl, AchievementIds.Socializer, AchievementIds.Dedicated);

		// Any other type gets an empty list, so its section shows only a header.
		return Collections.emptyList();
	}

	@Override
	public String getTitleForAchievementId(String achievementId) {
		// Every id asked for must be in the shared data: getData returns null for a missing id and
		// this call would then throw.
		return (String) getData(achievementId).get("title");
	}

	@Override
	public String getDescriptionForAchievementId(String achievementId) {
		return (String) getData(achievementId).get("description");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getData(String achievementId) {
		return (Map<String, Object>) AchievementUtil.getSharedAchievementData().get(achievementId);
	}

	/**
	 * One image a level; a completed achievement shows Gold's. An achievement with no level yet
	 * shows Unearned's.
	 */
	@Override
	public View createAchievementImageView(Achievement achievement, Context context, ViewGroup parent, boolean forNotification) {
		// A level that was never set is drawn as Unearned.
		AchievementLevel level = achievement.getLevel() == null ? AchievementLevel.Unearned : achievement.getLevel();
		// Progress of 1.0 or more switches to the Gold image whatever level is stored, so an
		// achievement whose rule sets only progress still shows as finished.
		if (achievement.getProgress() >= 1.0) {
			level = AchievementLevel.Gold;
		}

		ImageView imageView = new ImageView(context);
		imageView.setImageResource(ImageIdsByLevel[level.ordinal()]);
		// The notification size is looked up with the adjusted level, and the list size comes from
		// a dimension resource.
		int size = forNotification ? imageWidthForNotification(achievement.getType(), level) : AndroidUtils.dimenResourceInPixels(R.dimen.achievement_image_size);
		// Width and height are equal, so the image is square.
		imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		return imageView;
	}

	@Override
	public int imageWidthForNotification(AchievementType type, AchievementLevel level) {
		// Type and level are ignored here, so every notification image has one size. A subclass
		// can vary it by overriding this method.
		return AndroidUtils.dimenResourceInPixels(R.dimen.achievement_notification_image_size);
	}
}
