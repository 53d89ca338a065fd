/*
 * Keeps a running count of the bags the local player's team takes across hands. At each hand end
 * it adds that hand's bags to a total stored in the achievement's user data. It then measures that
 * total against the "value" target held in the spades achievement data for this achievement's key,
 * and sets the progress and the remaining-bags text.
 */
package com.ixdaria.spades.achievements.observer;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.observer.BaseAchievementObserver;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.notification.Notification;
import com.ixdaria.spades.achievements.SpadesAchievementUtil;

import java.util.Map;

public class SpadesBarfBagAchievementObserver extends BaseAchievementObserver {

  @Override
  public boolean updateAchievement(Achievement achievement, Notification notification) {

    if (notification.getName().equals("HandDidEndNotification")) {
      SpadesGame game = (SpadesGame)notification.getObject();
      int bags = game.getCurrentScore().handBagsForTeam(localPlayer);
      if (bags > 0) {
        // A missing entry counts as zero. For example, with 3 stored, 2 new bags and a target of
        // 10, the total becomes 5, progress is 0.5 and the text asks for 5 more bags.
        long totalBags = achievement.getUserData().get("TotalBags") != null ? ((Number) achievement.getUserData().get("TotalBags")).longValue() : 0;
        totalBags += bags;
        achievement.getUserData().put("TotalBags", totalBags);

        // Get the total number of bags we need to obtain.
        Map<String, Object> achievementData = (Map<String, Object>) SpadesAchievementUtil.getSpadesAchievementData().get(achievement.getKey());
        long target = ((Number)achievementData.get("value")).longValue();
        long bagsRemaining = target - totalBags;

        // Set the achievement progress.
        achievement.setProgress((float) totalBags / (float) target);
        achievement.setProgressText(String.format("You need %s more %s to complete.", decimalFormatter.format(bagsRemaining), bagsRemaining == 1 ? "bag" : "bags"));

        return true;
      }
    }

    // Other notifications, and hands with no bags, leave the achievement untouched.
    return false;
  }
}
