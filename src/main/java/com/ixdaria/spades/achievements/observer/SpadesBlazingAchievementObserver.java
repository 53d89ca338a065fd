package com.ixdaria.spades.achievements.observer;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.observer.BaseAchievementObserver;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesGameOptions;
import com.ixdaria.cardgame.spades.SpadesWinningScore;
import com.ixdaria.notification.Notification;

/**
 * Defines the Blazing achievement for playing spades.
 *
 */
public class SpadesBlazingAchievementObserver extends BaseAchievementObserver {

  /**
   * Progress is all or nothing and is set only at game end.
   */
  @Override
  public boolean updateAchievement(Achievement achievement, Notification notification) {

    boolean updated = false;

    // Only game end notifications are important.
    if (notification.getName().equals("GameDidEndNotification")) {
      SpadesGame game = (SpadesGame)notification.getObject();
      SpadesGameOptions options = game.getOptions();

      // The achievement only counts if we won the game, won in four hands or less, and the winning score was 500+
      if (game.playerDidWin(localPlayer) && game.getScoreHistory().size() <= 4 && options.getWinningScore().intValue() >= SpadesWinningScore.Score500.intValue()) {
        achievement.setProgress(1.0f);
        updated = true;
      }
    }

    return updated;
  }
}
