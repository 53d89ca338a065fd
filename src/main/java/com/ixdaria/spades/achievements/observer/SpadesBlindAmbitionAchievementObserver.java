/*
 * Completes the achievement when the local player makes a blind nil bid. For each action
 * notification it takes the acting player and the action from the user info. When the player
 * equals localPlayer and the action is a BlindNilBidAction, it sets progress to 1.0 and reports an
 * update. No count is kept, so a single such bid is enough.
 */
package com.ixdaria.spades.achievements.observer;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.observer.BaseAchievementObserver;
import com.ixdaria.cardgame.Action;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.spades.action.BlindNilBidAction;
import com.ixdaria.notification.Notification;

/**
 * Defines the Blind Ambition achievement for playing spades.
 *
 */
public class SpadesBlindAmbitionAchievementObserver extends BaseAchievementObserver {

  @Override
  public boolean updateAchievement(Achievement achievement, Notification notification) {

    boolean updated = false;

    // We just listen for actions taken by this spades player.
    if (notification.getName().equals("PlayerDidTakeActionNotification")) {

      Player player = (Player)notification.getUserInfoKey(CardGameNotifications.UserInfoPlayerKey);
      if (player.equals(localPlayer)) {
        Action action = (Action)notification.getUserInfoKey(CardGameNotifications.UserInfoPlayerActionKey);

        if (action instanceof BlindNilBidAction) {
          achievement.setProgress(1.0);
          updated = true;
        }
      }
    }

    // Other players, other actions and other notifications all return false.
    return updated;
  }
}
