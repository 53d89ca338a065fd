/*
 * Completes the sharing achievement when a generic achievement action named
 * ShareViaFacebookOrTwitter is posted, returning true only after it sets the progress.
 */
package com.ixdaria.spades.achievements.observer;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.observer.BaseAchievementObserver;
import com.ixdaria.notification.Notification;

public class SpadesSharerAchievementObserver extends BaseAchievementObserver {

    @Override
    public boolean updateAchievement(Achievement achievement, Notification notification) {
        if (notification.getName().equals("AchievementNotificationGenericAchievementAction")) {
            String actionName = (String) notification.getUserInfoKey("action");

            if (actionName != null && actionName.equals("ShareViaFacebookOrTwitter")) {
                // Progress goes straight to 1.0, so a single share completes the achievement.
                achievement.setProgress(1.0);
                return true;
            }
        }

        return false;
    }
}
