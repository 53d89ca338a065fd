package com.ixdaria.achievements.observer;

import com.ixdaria.achievements.Achievement;
import com.ixdaria.cardgame.Player;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Keeps one achievement's rule. The AchievementManager hands it each game notification with the
 * achievement it is set up for; it updates the achievement's progress, level and user data and
 * says whether it changed anything. The local player is the one "LocalPlayer" names.
 */
public abstract class BaseAchievementObserver {

	protected Player localPlayer;

	/**
	 * Whole numbers with grouping, for progress texts: 1234 gives "1,234".
	 */
	protected final NumberFormat decimalFormatter = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));

	public BaseAchievementObserver() {
		DependencyInjector.requestInjection(this, "LocalPlayer", "localPlayer");
	}

	/**
	 * @return true when the achievement changed
	 */
	public abstract boolean updateAchievement(Achievement achievement, Notification notification);

	public void setLocalPlayer(Player localPlayer) {
		this.localPlayer = localPlayer;
	}
}
