/*
 * The constructor sets up the dependencies, registers the instance and subscribes
 * onProgressUpdated to progress-update notifications. Each update gathers the completed
 * achievements, then those that reached a new tier, and hands each one to showAchievement.
 * showAchievement builds the delegate's notification-sized image and passes it to the
 * RevealMessageManager with fixed timing, position and sound.
 */
package com.ixdaria.achievements.ui;

import android.content.Context;
import android.view.View;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.AchievementNotifications;
import com.ixdaria.android.audio.Sound;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.cardgame.ui.reveal.RevealMessageManager;
import com.ixdaria.cardgame.ui.reveal.RevealMessageOptions;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a reveal message, with the achievement's image and sound, for each achievement that a
 * progress update completed or took to a new level. Registered as
 * "AchievementNotificationDisplayController".
 */
public class AchievementNotificationDisplayController {

	private NotificationCenter notificationCenter;

	private RevealMessageManager revealMessageManager;

	private AchievementDisplayDelegate achievementDisplayDelegate;

	private Context context;

	public AchievementNotificationDisplayController() {
		// These injections have to run before addObserver, which reads notificationCenter.
		DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
		DependencyInjector.requestInjection(this, "RevealMessageManager", "revealMessageManager");
		DependencyInjector.requestInjection(this, "AchievementDisplayDelegate", "achievementDisplayDelegate");
		DependencyInjector.requestInjection(this, "AndroidAppContext", "context");
		// The notification center holds its observers weakly: the registration keeps this one.
		DependencyInjector.registerObject(this, "AchievementNotificationDisplayController");

		// The handler is named by a string, so renaming onProgressUpdated means changing this
		// string too.
		notificationCenter.addObserver(this, "onProgressUpdated", AchievementNotifications.AchievementNotificationProgressUpdated);
	}

	@SuppressWarnings("unchecked")
	public void onProgressUpdated(Notification notification) {
		// Completed achievements go first, then the ones that only gained a tier, and they are
		// shown in that order.
		List<Achievement> achievements = new ArrayList<Achievement>();
		// A reset posts no lists: nothing to show.
		if (notification.getUserInfoKey(AchievementNotifications.UserInfoCompletedAchievementsArrayKey) != null) {
			achievements.addAll((List<Achievement>) notification.getUserInfoKey(AchievementNotifications.UserInfoCompletedAchievementsArrayKey));
			// The tier list is read only when the completed list exists, so a poster must provide
			// both lists together. addAll would throw on a missing tier list.
			achievements.addAll((List<Achievement>) notification.getUserInfoKey(AchievementNotifications.UserInfoCompletedTierAchievementsArrayKey));
		}

		// Each achievement gets its own showMessage call, and empty lists show nothing.
		for (Achievement achievement : achievements) {
			showAchievement(achievement);
		}
	}

	private void showAchievement(Achievement achievement) {
		String title = achievementDisplayDelegate.getTitleForAchievementId(achievement.getKey());
		// The parent is null because the view is not yet in a hierarchy. Passing true asks the
		// delegate for its larger notification image.
		View imageView = achievementDisplayDelegate.createAchievementImageView(achievement, context, null, true);

		RevealMessageOptions options = new RevealMessageOptions();
		// The message's custom view gets the delegate's notification width for this achievement's
		// type and level.
		options.setCustomViewWidth(achievementDisplayDelegate.imageWidthForNotification(achievement.getType(), achievement.getLevel()));
		options.setAnimationLength(1000);
		options.setLingerTime(1500);
		options.setMessageYCenterPositionRelative(0.7f);
		options.setCustomSound(new Sound(R.raw.achievement));

		revealMessageManager.showMessage(title, imageView, options, null);
	}

	public void setNotificationCenter(NotificationCenter notificationCenter) {
		this.notificationCenter = notificationCenter;
	}

	public void setRevealMessageManager(RevealMessageManager revealMessageManager) {
		this.revealMessageManager = revealMessageManager;
	}

	public void setAchievementDisplayDelegate(AchievementDisplayDelegate achievementDisplayDelegate) {
		this.achievementDisplayDelegate = achievementDisplayDelegate;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
