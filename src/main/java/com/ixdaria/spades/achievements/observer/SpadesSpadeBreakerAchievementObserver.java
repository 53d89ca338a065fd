package com.ixdaria.spades.achievements.observer;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.observer.BaseAchievementObserver;
import com.ixdaria.cardgame.Action;
import com.ixdaria.cardgame.PlayCardAction;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.Suit;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.cardgame.spades.SpadesHand;
import com.ixdaria.notification.Notification;

/**
 * Defines the Spade Breaker achievement for playing spades.
 *
 */
public class SpadesSpadeBreakerAchievementObserver extends BaseAchievementObserver {

  // Used to record if spades were broken during a particular hand.
  boolean spadesBroken;

  /**
   * Completes when the local player plays the first spade of a hand. The flag is kept on this
   * instance, so one observer must receive each hand's notifications in order.
   */
  @Override
  public boolean updateAchievement(Achievement achievement, Notification notification) {

    boolean updated = false;

    // We watch for hand start notifications and reset the broken spade flag.
    if (notification.getName().equals("HandDidStartNotification")) {
      // Clearing the flag at the start of every hand means each hand is judged on its own.
      spadesBroken = false;
    }
    else if (notification.getName().equals("PlayerDidTakeActionNotification") && !spadesBroken) {
      // We just listen for actions taken by this spades player, and only if spades haven't been broken yet during this hand.
      SpadesHand hand = (SpadesHand) notification.getUserInfoKey(CardGameNotifications.UserInfoHandKey);
      Player player = (Player) notification.getUserInfoKey(CardGameNotifications.UserInfoPlayerKey);
      if (player.equals(localPlayer)) {

        // See if they are playing a spade card.
        Action action = (Action) notification.getUserInfoKey(CardGameNotifications.UserInfoPlayerActionKey);
        if (action instanceof PlayCardAction) {
          PlayCardAction playCardAction = (PlayCardAction)action;
          // The flag is refreshed from the hand after each action by any player. Once anyone has
          // opened spades, later spades from the local player are not counted.
          if (playCardAction.getCard().getSuit() == Suit.Spades) {
            // If this player was playing the spade card first, then we get the achievement.
            achievement.setProgress(1.0F);
            updated = true;
          }
        }
      }

      // Update our spade broken status.
      spadesBroken = hand.isSpadesOpen();
    }

    return updated;
  }
}
