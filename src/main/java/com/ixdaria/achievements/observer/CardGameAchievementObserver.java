package com.ixdaria.achievements.observer;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.AchievementIds;
import com.ixdaria.achievements.AchievementUtil;
import com.ixdaria.cardgame.AiLevel;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.notifications.CardGameNotifications;
import com.ixdaria.notification.Notification;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The rules of the achievements every card game has (AchievementIds but Socializer, whose rule is
 * the game's), one instance per id. A count is kept in the achievement's user data under "Count"
 * and measured against the id's "tiers" or "value" in AchievementData.json.
 */
public class CardGameAchievementObserver extends BaseAchievementObserver {

	private final String achievementId;

	public CardGameAchievementObserver(String achievementId) {
		this.achievementId = achievementId;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean updateAchievement(Achievement achievement, Notification notification) {
		Map<String, Object> data = (Map<String, Object>) AchievementUtil.getSharedAchievementData().get(achievementId);

		if (notification.getName().equals("TrickDidEndNotification")) {
			Player winner = (Player) notification.getUserInfoKey(CardGameNotifications.UserInfoTrickWinnerKey);
			return achievementId.equals(AchievementIds.Trickster) && count(achievement, data, localPlayer.equals(winner));
		}

		CardGame<?, ?> game = (CardGame<?, ?>) notification.getObject();

		// Mountaineer remembers, until the game ends, that the local player's side trailed the
		// leader by the value or more after a hand.
		if (notification.getName().equals("HandDidEndNotification") && achievementId.equals(AchievementIds.Mountaineer)) {
			int leader = Integer.MIN_VALUE;
			for (Player player : game.getPlayers()) {
				leader = Math.max(leader, game.scoreForPlayer(player));
			}
			if (leader - game.scoreForPlayer(localPlayer) >= ((Number) data.get("value")).intValue()) {
				achievement.getUserData().put("Trailed", true);
			}
			return false;
		}

		if (!notification.getName().equals("GameDidEndNotification")) {
			return false;
		}

		boolean won = game.playerDidWin(localPlayer);
		boolean againstHard = !game.isMultiplayer() && game.getOptions().getAiLevel() == AiLevel.Hard;
		Calendar now = Calendar.getInstance();
		now.setTime(AchievementUtil.getCurrentTime());

		switch (achievementId) {
			case AchievementIds.WarmingUp:
			case AchievementIds.Obsessed:
				return count(achievement, data, true);
			case AchievementIds.Connected:
				return count(achievement, data, game.isMultiplayer());
			case AchievementIds.Champion:
				return count(achievement, data, won);
			case AchievementIds.WorldChampion:
				return count(achievement, data, won && game.isMultiplayer());
			case AchievementIds.Skilled:
				return count(achievement, data, won && againstHard);
			case AchievementIds.NightOwl:
				return count(achievement, data, now.get(Calendar.HOUR_OF_DAY) < 5);
			case AchievementIds.Dedicated:
				// Days are counted as they change, so games on one day count once.
				int day = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
				boolean newDay = !Integer.valueOf(day).equals(achievement.getUserData().put("LastDay", day));
				return count(achievement, data, newDay);
			case AchievementIds.Unstoppable:
				return streak(achievement, data, won);
			case AchievementIds.Grandmaster:
				return againstHard && streak(achievement, data, won);
			case AchievementIds.Professional:
				return game.isMultiplayer() && streak(achievement, data, won);
			case AchievementIds.Mountaineer:
				if (achievement.getUserData().remove("Trailed") != null && won) {
					achievement.setProgress(1.0);
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	/**
	 * Adds one to the count when the condition holds; levels and progress follow the count.
	 */
	@SuppressWarnings("unchecked")
	private boolean count(Achievement achievement, Map<String, Object> data, boolean condition) {
		if (!condition) {
			return false;
		}

		Number count = (Number) achievement.getUserData().get("Count");
		long newCount = (count == null ? 0 : count.longValue()) + 1;
		achievement.getUserData().put("Count", newCount);

		if (data.containsKey("tiers")) {
			AchievementUtil.updateAchievement(achievement, (List<Number>) data.get("tiers"), newCount, true);
		} else {
			AchievementUtil.updateAchievement(achievement, ((Number) data.get("value")).longValue(), newCount, true);
		}
		return true;
	}

	/**
	 * A win adds one to the streak, anything else starts it again; the highest level reached stays.
	 */
	@SuppressWarnings("unchecked")
	private boolean streak(Achievement achievement, Map<String, Object> data, boolean won) {
		Number count = (Number) achievement.getUserData().get("Count");
		long newCount = won ? (count == null ? 0 : count.longValue()) + 1 : 0;
		achievement.getUserData().put("Count", newCount);

		AchievementUtil.updateResettableAchievement(achievement, (List<Number>) data.get("tiers"), newCount);
		return true;
	}
}
