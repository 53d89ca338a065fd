/*
 * Adds up the bid amounts the local player makes across hands, taken from each of their BidAction
 * notifications. The running total lives in the achievement's user data under "TotalBids". It is
 * compared with the "value" target read from the spades achievement data for this achievement's
 * key. Progress is the total divided by the target, and the text reports how much bidding remains.
 */
package com.ixdaria.spades.achievements.observer;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.observer.BaseAchievementObserver;
import com.ixdaria.cardgame.Action;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.spades.action.BidAction;
import com.ixdaria.notification.Notification;
import com.ixdaria.spades.achievements.SpadesAchievementUtil;

import java.util.Map;

public class SpadesHighRollerAchievementObserver extends BaseAchievementObserver {

  @Override
  public boolean updateAchievement(Achievement achievement, Notification notification) {

    boolean updated = false;

    // We just listen for actions taken by this spades player.
    if (notification.getName().equals("PlayerDidTakeActionNotification")) {

      Player player = (Player)notification.getUserInfoKey(CardGameNotifications.UserInfoPlayerKey);
      if (player.equals(localPlayer)) {
        Action action = (Action)notification.getUserInfoKey(CardGameNotifications.UserInfoPlayerActionKey);

        if (action instanceof BidAction) {
          BidAction bidAction = (BidAction) action;

          // A zero bid adds nothing, so it is skipped, and the stored total, progress and text
          // stay as they were.
          if (bidAction.getBidAmount() > 0) {
            // A missing entry counts as zero. For example, with 40 stored, a bid of 4 and a target
            // of 100, the total becomes 44, progress is 0.44 and the text asks for 56 more.
            long totalBids = achievement.getUserData().get("TotalBids") != null ? ((Number) achievement.getUserData().get("TotalBids")).longValue() : 0;
            totalBids += bidAction.getBidAmount();
            achievement.getUserData().put("TotalBids", totalBids);

            // Get the total number of bids we need to make.
            Map<String, Object> achievementData = (Map<String, Object>) SpadesAchievementUtil.getSpadesAchievementData().get(achievement.getKey());
            long target = ((Number) achievementData.get("value")).longValue();
            long bidsRemaining = target - totalBids;

            // Set the achievement progress.
            achievement.setProgress((float) totalBids / (float) target);
            achievement.setProgressText(String.format("You need to bid %s more to complete.", decimalFormatter.format(bidsRemaining)));
            updated = true;
          }
        }
      }
    }

    // Only true when a positive bid by the local player was counted.
    return updated;
  }
}
