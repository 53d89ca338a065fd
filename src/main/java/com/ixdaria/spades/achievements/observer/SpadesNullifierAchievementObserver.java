package com.ixdaria.spades.achievements.observer;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.AchievementLevel;
import com.ixdaria.achievements.AchievementUtil;
import com.ixdaria.achievements.observer.BaseAchievementObserver;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.spades.SpadesHand;
import com.ixdaria.cardgame.spades.action.BidAction;
import com.ixdaria.notification.Notification;
import com.ixdaria.spades.achievements.SpadesAchievementUtil;

import java.util.List;
import java.util.Map;

/**
 * Defines the Nullifier achievement for playing spades.
 *
 */
public class SpadesNullifierAchievementObserver extends BaseAchievementObserver {

  /**
   * Counts every successful nil bid, blind or not, under "SuccessfulNilBids" and moves the
   * achievement through the tiers from the spades achievement data.
   */
  @Override
  public boolean updateAchievement(Achievement achievement, Notification notification) {

    boolean updated = false;

    // We just listen for hand end notifications
    if (notification.getName().equals("HandDidEndNotification")) {
      SpadesHand hand = (SpadesHand)notification.getUserInfoKey(CardGameNotifications.UserInfoHandKey);
      BidAction bid = hand.bidActionForPlayer(localPlayer);

      // Check to see if we bid 0 (regardless of type) and won 0 tricks.
      if (bid.getBidAmount() == 0 && hand.getTricksWonCountForPlayer(localPlayer) == 0) {
        // Get the total of successful nils we've called.
        long successful = achievement.getUserData().get("SuccessfulNilBids") != null ? ((Number) achievement.getUserData().get("SuccessfulNilBids")).longValue() : 0;

        // Increment the counter.
        successful++;
        achievement.getUserData().put("SuccessfulNilBids", successful);

        // Get the achievement data for this achievement.
        Map<String, Object> achievementData = (Map<String, Object>) SpadesAchievementUtil.getSpadesAchievementData().get(achievement.getKey());
        List<Number> tiers = (List<Number>)achievementData.get("tiers");
        // This must run before the text below, because the text reads the progress and level it
        // sets.
        AchievementUtil.updateAchievement(achievement, tiers, successful, true);

        // If we haven't yet reached the top, update the progress text.
        if (achievement.getProgress() < 1.0) {
          // The tier at the current level's ordinal is the count needed for the next level. For
          // example, tiers [5, 25, 100] at ordinal 1 with 12 successes leave 13 more bids to earn
          // level 2.
          long remaining = tiers.get(achievement.getLevel().ordinal()).longValue() - successful;
          String bids = remaining == 1 ? "bid" : "bids";
          achievement.setProgressText(String.format("You need %s more successful nil %s to earn %s.", decimalFormatter.format(remaining), bids, AchievementUtil.getNameForAchievementLevel(AchievementLevel.values()[achievement.getLevel().ordinal() + 1])));
        }

        updated = true;
      }
    }

    return updated;
  }
}
