package com.ixdaria.spades.achievements.observer;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.observer.BaseAchievementObserver;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.spades.SpadesHand;
import com.ixdaria.cardgame.spades.action.BidAction;
import com.ixdaria.cardgame.spades.action.BlindNilBidAction;
import com.ixdaria.notification.Notification;

/**
 * Defines the Nillionaire achievement for playing spades.
 *
 */
public class SpadesNillionaireAchievementObserver extends BaseAchievementObserver {

  /**
   * Completes only for a blind nil that was made, meaning a BlindNilBidAction and zero tricks. An
   * ordinary nil does not count.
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

      // Check to see if we made a blind nil
      if (bid instanceof BlindNilBidAction && hand.getTricksWonCountForPlayer(localPlayer) == 0) {
        achievement.setProgress(1.0);
        updated = true;
      }
    }

    return updated;
  }
}
