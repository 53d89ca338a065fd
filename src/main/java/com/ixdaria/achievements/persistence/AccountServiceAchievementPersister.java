/*
 * Both account calls return at once, doing nothing, unless an AccountService was injected and its
 * user is logged in. Loading decodes the response's "achievements" string into a map for the
 * callback. Saving sends the whole list as one encoded string. The constructor also subscribes to
 * login notifications and, on each one, posts a refresh request with this persister as the sender.
 */
package com.ixdaria.achievements.persistence;

import com.ixdaria.accountclient.AccountService;
import com.ixdaria.achievements.Achievement;
import com.ixdaria.achievements.AchievementNotifications;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.ixdaria.notification.NotificationObserver;
import com.galroren.util.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the achievements with the signed-in user's account (account API calls "getAchievements"
 * and "saveAchievements"), so they follow the user to another device. Signed out, it keeps
 * nothing. A login asks the manager to load again, which merges the account's copy in.
 */
public class AccountServiceAchievementPersister extends AchievementPersister {

	private AccountService accountService;

	private NotificationCenter notificationCenter;

	public AccountServiceAchievementPersister() {
		// The observer added below uses notificationCenter, so both injections have to come first.
		DependencyInjector.requestInjection(this, "AccountService", "accountService");
		DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");

		// The notification's contents are ignored. Every login, a repeated one too, posts the
		// refresh request with no user info.
		notificationCenter.addObserver(new NotificationObserver() {
			@Override
			public void notificationPosted(Notification notification) {
				notificationCenter.postNotification(AchievementNotifications.AchievementNotificationRefreshRequested, AccountServiceAchievementPersister.this, null);
			}
		}, "AccountLoginFinishedNotification");
	}

	@Override
	public void loadAchievements(final Function<Map<String, Achievement>> callback) {
		// Returning without calling back counts as a failed load under the base contract, not as
		// an empty one, so the caller keeps what it already has.
		if (accountService == null || !accountService.isLoggedIn()) {
			return;
		}

		// A null response gives no callback. A response without an "achievements" entry passes
		// null to decodeAchievements, which turns it into an empty map.
		accountService.requestForUser("getAchievements", new HashMap<String, String>(), json -> {
			if (json != null) {
				callback.run(decodeAchievements((String) json.get("achievements")));
			}
		});
	}

	@Override
	public void saveAchievements(List<Achievement> achievements) {
		if (accountService == null || !accountService.isLoggedIn()) {
			return;
		}

		Map<String, String> parameters = new HashMap<String, String>();
		// The list is sent as a single JSON string parameter. The empty response handler means a
		// failed save leaves no trace here.
		parameters.put("achievements", encodeAchievements(achievements));
		accountService.requestForUser("saveAchievements", parameters, json -> { });
	}

	public void setAccountService(AccountService accountService) {
		this.accountService = accountService;
	}

	public void setNotificationCenter(NotificationCenter notificationCenter) {
		this.notificationCenter = notificationCenter;
	}
}
