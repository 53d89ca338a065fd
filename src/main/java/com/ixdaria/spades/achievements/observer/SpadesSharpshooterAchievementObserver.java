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
 * Defines the Sharpshooter achievement for playing spades.
 *
 */
public class SpadesSharpshooterAchievementObserver extends BaseAchievementObserver {

  /**
   * Counts hands where the local player took exactly as many tricks as they bid, kept under
   * "PerfectlyBidHands". A made nil, with zero bid and zero taken, also counts.
   */
  @Override
  public boolean updateAchievement(Achievement achievement, Notification notification) {

    boolean updated = false;

    // We just listen for hand end notifications
    if (notification.getName().equals("HandDidEndNotification")) {
      SpadesHand hand = (SpadesHand)notification.getUserInfoKey(CardGameNotifications.UserInfoHandKey);
      BidAction bid = hand.bidActionForPlayer(localPlayer);
      int tricks = hand.getTricksWonCountForPlayer(localPlayer);

      // Check to see if we won exactly as many tricks as we bid.
      if (bid.getBidAmount() == tricks) {
        // Get the total of perfectly bid hands so far.
        long successful = achievement.getUserData().get("PerfectlyBidHands") != null ? ((Number) achievement.getUserData().get("PerfectlyBidHands")).longValue() : 0;

        // Increment the counter.
        successful++;
        achievement.getUserData().put("PerfectlyBidHands", successful);

        // Get the achievement data for this achievement.
        Map<String, Object> achievementData = (Map<String, Object>) SpadesAchievementUtil.getSpadesAchievementData().get(achievement.getKey());
        List<Number> tiers = (List<Number>)achievementData.get("tiers");
        // This must run before the text below, because the text reads the progress and level it
        // sets.
        AchievementUtil.updateAchievement(achievement, tiers, successful, true);

        // If we haven't yet reached the top, update the progress text.
        if (achievement.getProgress() < 1.0) {
          // The tier at the current level's ordinal is the count needed for the next level. For
          // example, tiers [10, 50, 200] at ordinal 1 with 30 perfect hands leave 20 more to earn
          // level 2.
          long remaining = tiers.get(achievement.getLevel().ordinal()).longValue() - successful;
          String bids = remaining == 1 ? "bid" : "bids";
          achievement.setProgressText(String.format("You need %s more perfect %s to earn %s.", decimalFormatter.format(remaining), bids, AchievementUtil.getNameForAchievementLevel(AchievementLevel.values()[achievement.getLevel().ordinal() + 1])));
        }

        updated = true;
      }
    }

    return updated;
  }
}
