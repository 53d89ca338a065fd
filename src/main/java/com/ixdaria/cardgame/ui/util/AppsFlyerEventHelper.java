/*
 * Turns app notifications about finished games, entering multiplayer, logging in and sharing into
 * AppsFlyer analytics events. The constructor asks DependencyInjector to fill each field through
 * its setter. It then uses notificationCenter at once to register observer methods by name, so the
 * injection must already have set that field. A running games-played count kept in the key-value
 * store is sent with each finished game, and it is seeded once from the statistics store.
 */
package com.ixdaria.cardgame.ui.util;

import com.ixdaria.accountclient.AccountService;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.analytics.AppsFlyerAnalytics;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.statistics.StatisticsStore;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppsFlyerEventHelper {

	private AccountService accountService;
	private NotificationCenter notificationCenter;
	private AppKeyValueStore appKeyValueStore;
	private StatisticsStore statisticsStore;
	private MultiplayerState multiplayerState;
	
	/**
	 * Key-value store key for the running games-played total sent as af_level.
	 */
	private static final String GamesPlayedKey = "AppsFlyerGamesPlayed";
	
	public AppsFlyerEventHelper() {
		DependencyInjector.requestInjection(this, "AccountService", "accountService");
		DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
		DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");
		DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
		DependencyInjector.requestInjection(this, "StatisticsStore", "statisticsStore");
		
		// Observers are registered by method name, so renaming any of the on... methods breaks its
		// subscription.
		notificationCenter.addObserver(this, "onGameEnded", "GameDidEndNotification");
		notificationCenter.addObserver(this, "onEnterMultiplayer", "EnterMultiplayerNotification");
		notificationCenter.addObserver(this, "onLoginMultiplayer", "AccountLoginFinishedNotification");
		notificationCenter.addObserver(this, "onTellAFriend", "AchievementNotificationGenericAchievementAction");
	}
	
	/**
	 * The notification object must be a CardGame. af_level carries the games-played count, not a
	 * game level.
	 */
	public void onGameEnded(Notification notification) {
		CardGame game = (CardGame)notification.getObject();
		
		int gamesPlayed = incrementAndGetGamesPlayed();
		
		HashMap<String, Object> eventValues = new HashMap<String, Object>();
		eventValues.put("af_level", gamesPlayed);
		
		if (game.isMultiplayer()) {
			// The user score is 0 when there is no account service or no current rating.
			eventValues.put("af_user_score", (accountService == null || accountService.getCurrentUserRating() == null) ? 0 : accountService.getCurrentUserRating().getRating());
			
			if (multiplayerState.isMatchmaking()) {
				eventValues.put("af_description", "multiplayer_matchmaking_rated");
			} else {
				eventValues.put("af_description", "multiplayer_custom");
			}
		} else {
			eventValues.put("af_description", "singleplayer");
		}
		
		AppsFlyerAnalytics.trackEvent("af_level_achieved", eventValues);
	}
	
	/**
	 * The first authenticator is reported as the registration method. With none, the login event
	 * is sent without values.
	 */
	public void onEnterMultiplayer(Notification notification) {		
		List<String> authenticators = accountService.getAuthenticatorsForCurrentUser();
		if ((authenticators != null) && (authenticators.size() > 0)) {
			final String authenticator = authenticators.get(0);
			
			// Double-brace initialization creates an anonymous HashMap subclass that captures the
			// final authenticator.
			AppsFlyerAnalytics.trackEvent("af_login", new HashMap<String, Object>() {{            
				put("af_registration_method", authenticator);	
			}});
		} else {
			AppsFlyerAnalytics.trackEvent("af_login", null);
		}
	}
	
	public void onLoginMultiplayer(Notification notification) {
		// Sends nothing unless UserInfoNewUser is present and true. The authenticator is cast as
		// given and may be null.
		if (notification.getUserInfoKey("UserInfoNewUser") != null) {
			boolean isNewUser = (Boolean)notification.getUserInfoKey("UserInfoNewUser");
			final String authenticator = (String)notification.getUserInfoKey("UserInfoAuthenticator");
			
			if (isNewUser) {
				AppsFlyerAnalytics.trackEvent("af_complete_registration", new HashMap<String, Object>() {{            
					put("af_registration_method", authenticator);	
				}});
			}
		}
	}
	
	public void onTellAFriend(Notification notification) {
		// A share notification without a service entry is ignored.
		if (notification.getUserInfoKey("service") != null) {
			final String service = (String)notification.getUserInfoKey("service");
			
			AppsFlyerAnalytics.trackEvent("af_share", new HashMap<String, Object>() {{            
				put("af_description", service);	
			}});
		}
	}
	
	/**
	 * A stored 0 is treated as "no count yet" and triggers seeding. For example, if the statistics
	 * add up to 12, the store gets 12 and this returns 13. If they add up to 0, the count starts
	 * from 0 and this returns 1.
	 */
	private int incrementAndGetGamesPlayed() {
		int gamesPlayed = appKeyValueStore.getInt(GamesPlayedKey);
		if ((gamesPlayed == 0) && prePopulateGamesPlayedCountIfAvailable()) {
			gamesPlayed = appKeyValueStore.getInt(GamesPlayedKey);
		}
		
		++gamesPlayed;
		
		appKeyValueStore.setInt(GamesPlayedKey, gamesPlayed);
		
		return gamesPlayed;
	}
	
	/**
	 * Sums every listed statistic twice, once with each value of the boolean flag. For example,
	 * GamesWon values of 3 and 2 add 5. The store is written and true returned only when the sum
	 * is positive.
	 */
	private boolean prePopulateGamesPlayedCountIfAvailable() {
		List<String> keys = new ArrayList<String>() {{
			add("GamesWon");
			add("GamesLost");
			
			add("GamesFinishedFirst");
			add("GamesFinishedSecond");
			add("GamesFinishedThird"); 
			add("GamesFinishedFourth");
		}};
		
		int gamesPlayed = 0;
		for (String key : keys) {
			gamesPlayed += statisticsStore.getStatValue(key, true);
			gamesPlayed += statisticsStore.getStatValue(key, false);
		}
		
		if (gamesPlayed > 0) {
			appKeyValueStore.setInt(GamesPlayedKey, gamesPlayed);
		}
		
		return (gamesPlayed > 0);
	}
	
	public void setAccountService(AccountService accountService) {
		this.accountService = accountService;
	}
	
	public void setNotificationCenter(NotificationCenter notificationCenter) {
		this.notificationCenter = notificationCenter;
	}
	
	public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
		this.appKeyValueStore = appKeyValueStore;
	}
	
	public void setStatisticsStore(StatisticsStore statisticsStore) {
		this.statisticsStore = statisticsStore;
	}
	
	public void setMultiplayerState(MultiplayerState multiplayerState) {
		this.multiplayerState = multiplayerState;
	}	
}
