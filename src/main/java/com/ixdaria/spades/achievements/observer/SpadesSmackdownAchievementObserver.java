package com.ixdaria.spades.achievements.observer;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.observer.BaseAchievementObserver;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesScore;
import com.ixdaria.notification.Notification;

/**
 * Defines the Smackdown achievement for playing spades.
 *
 */
public class SpadesSmackdownAchievementObserver extends BaseAchievementObserver {

  /**
   * Completes when the local player wins the game by a margin of 250 points or more.
   */
  @Override
  public boolean updateAchievement(Achievement achievement, Notification notification) {

    boolean updated = false;

    // Only game end notifications are important.
    if (notification.getName().equals("GameDidEndNotification")) {
      SpadesGame game = (SpadesGame)notification.getObject();

      // We must have won the game first.
      if (game.playerDidWin(localPlayer)) {
        SpadesScore score = game.getCurrentScore();
        // Team totals are read through the first two players in the game's list. Because the
        // margin is taken as an absolute value, the order of the two does not matter. For example,
        // 520 against 260 is a margin of 260.
        int firstTeamPoints = score.totalPointsForTeam(game.getPlayers().get(0));
        int secondTeamPoints = score.totalPointsForTeam(game.getPlayers().get(1));

        // Did we win by 250 or more?
        if (Math.abs(firstTeamPoints - secondTeamPoints) >= 250) {
          achievement.setProgress(1.0f);
          updated = true;
        }
      }
    }

    return updated;
  }
}
