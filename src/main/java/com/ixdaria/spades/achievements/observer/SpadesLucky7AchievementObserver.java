package com.ixdaria.spades.achievements.observer;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.observer.BaseAchievementObserver;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.spades.SpadesHand;
import com.ixdaria.cardgame.spades.action.BidAction;
import com.ixdaria.notification.Notification;

/**
 * Defines the Lucky 7 achievement for playing spades.
 *
 */
public class SpadesLucky7AchievementObserver extends BaseAchievementObserver {

  /**
   * Completes only when the local player bid exactly seven and took exactly seven tricks in the
   * same hand.
   */
  @Override
  public boolean updateAchievement(Achievement achievement, Notification notification) {

    boolean updated = false;

    // We just listen for hand end notifications
    if (notification.getName().equals("HandDidEndNotification")) {
      SpadesHand hand = (SpadesHand)notification.getUserInfoKey(CardGameNotifications.UserInfoHandKey);
      // The bid is used without a null check, so every ended hand must hold a bid for the local
      // player.
      BidAction bid = hand.bidActionForPlayer(localPlayer);

      // Check to see if we bid 7 and took 7
      if (bid.getBidAmount() == 7 && hand.getTricksWonCountForPlayer(localPlayer) == 7) {
        achievement.setProgress(1.0);
        updated = true;
      }
    }

    return updated;
  }
}
