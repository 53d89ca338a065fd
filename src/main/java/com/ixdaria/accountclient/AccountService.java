/*
 * Keeps the signed-in user in fields that setCurrentUser replaces as a whole, either after a
 * successful login answer or on logout. Both login calls go through requestLogin, which fills the
 * fields, saves the id and token, posts a login-finished notification and then calls the handler.
 * Every other per-user call goes through requestForUser, which turns each answer into its JSON or
 * null. The four collaborators are requested from the injector in the constructor by registered
 * name and field name.
 */
package com.ixdaria.accountclient;

import com.ixdaria.accountclient.util.AccountUtils;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.util.NetworkUtils;
import com.ixdaria.android.util.SuccessCompletionHandler;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The current user's account with the account service: sign-in, the user's name, rating and
 * avatar, abuse reports. Each call is an HTTP GET of "<account API>/<call>?<parameters>" answered
 * with a JSON object; calls for the user carry its userId and authToken. The user id and token are
 * kept in the key-value store so a later start logs in again by itself. Registered as
 * "AccountService".
 */
public class AccountService {
    /**
     * Store keys for the saved login; hasStoredLogin, autoLogin, requestLogin and logout all use
     * them.
     */
    private static final String UserIdKey = "AccountServiceUserIdKey";
    private static final String AuthTokenKey = "AccountServiceAuthTokenKey";
    private static final int ProtocolVersion = 3;

    /** Answer of a login: whether it worked, whether it made a new account, the failure. */
    public interface LoginCompletionHandler {
        /**
         * In this class error is null on success, and accountCreated is false on every failure.
         */
        void onCompleted(boolean success, boolean accountCreated, Throwable error);
    }

    /** A user's rating. */
    public static class UserRating {
        private final int rating;

        public UserRating(int rating) {
            this.rating = rating;
        }

        public int getRating() {
            return rating;
        }
    }

    private NetworkUtils networkUtils;
    private AccountUtils accountUtils;
    private AppKeyValueStore appKeyValueStore;
    private NotificationCenter notificationCenter;

    /**
     * 0 stands for no user; isLoggedIn and getCurrentUserIdString treat any value at or below 0 as
     * none.
     */
    private int currentUserId;
    private String currentUserDisplayName;
    private String authToken;
    private UserRating currentUserRating;
    /**
     * Replaced by setCurrentUser with a new list each time; its first entry names the
     * authenticator in the notification after autoLogin.
     */
    private List<String> authenticators = new ArrayList<>();

    public AccountService() {
        DependencyInjector.requestInjection(this, "NetworkUtils", "networkUtils");
        DependencyInjector.requestInjection(this, "AccountUtils", "accountUtils");
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.registerObject(this, "AccountService");
    }

    /**
     * The version of the game protocol this client speaks.
     */
    public static int protocolVersion() {
        return ProtocolVersion;
    }

    public boolean isLoggedIn() {
        // Needs both a positive id and a token; logout clears both through setCurrentUser(null).
        return currentUserId > 0 && authToken != null;
    }

    public boolean hasStoredLogin() {
        // Looks at the store, not the fields, so it can be true at start before autoLogin has run.
        return appKeyValueStore.getInt(UserIdKey) > 0 && appKeyValueStore.getString(AuthTokenKey) != null;
    }

    /**
     * Signs in with the token an authenticator ("google", "facebook") gave; the service makes an
     * account for a token it hasn't seen.
     */
    public void login(final String authenticator, String signInToken, final LoginCompletionHandler handler) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("authenticator", authenticator);
        parameters.put("signInToken", signInToken);
        parameters.put("clientUuid", AndroidUtils.getAppUuid());
        requestLogin("login", parameters, authenticator, handler);
    }

    /**
     * Signs in again with the stored user id and token.
     */
    public void autoLogin(final LoginCompletionHandler handler) {
        Map<String, String> parameters = new HashMap<>();
        // Sends the stored values as they are; calling hasStoredLogin first tells whether any
        // exist.
        parameters.put("userId", Integer.toString(appKeyValueStore.getInt(UserIdKey)));
        parameters.put("authToken", appKeyValueStore.getString(AuthTokenKey));
        // A null authenticator makes the notification fall back to the authenticators listed in
        // the answer.
        requestLogin("autoLogin", parameters, null, handler);
    }

    private void requestLogin(String call, Map<String, String> parameters, final String authenticator, final LoginCompletionHandler handler) {
        networkUtils.downloadJsonDictionaryFromUrl(accountUtils.getAccountApiUrl(call, parameters), new NetworkUtils.JsonCompletionHandler() {
            @Override
            public void onSuccess(Map<String, Object> json) {
                // Anything but a boolean true, including a missing key, is a failure; userMessage
                // becomes the exception message and may be null.
                if (!Boolean.TRUE.equals(json.get("success"))) {
                    handler.onCompleted(false, false, new IllegalStateException((String) json.get("userMessage")));
                    return;
                }
                boolean accountCreated = Boolean.TRUE.equals(json.get("accountCreated"));
                // The fields are set before the store writes read them, and the notification and
                // handler come last, so listeners and the caller already see the new user.
                setCurrentUser(json);
                appKeyValueStore.setInt(UserIdKey, currentUserId);
                appKeyValueStore.setString(AuthTokenKey, authToken);

                Map<String, Object> userInfo = new HashMap<>();
                userInfo.put("UserInfoNewUser", accountCreated);
                // For example, an autoLogin answer listing ["google", "facebook"] gives "google";
                // an empty list gives null.
                userInfo.put("UserInfoAuthenticator", authenticator != null ? authenticator : (authenticators.isEmpty() ? null : authenticators.get(0)));
                notificationCenter.postNotification("AccountLoginFinishedNotification", AccountService.this, userInfo);
                handler.onCompleted(true, accountCreated, null);
            }

            @Override
            public void onFailure(String detailMessage, Throwable throwable) {
                // A network failure leaves the fields and the store as they were.
                handler.onCompleted(false, false, throwable);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void setCurrentUser(Map<String, Object> json) {
        // A null json clears every field, which is how logout resets the user.
        currentUserId = json != null ? ((Number) json.get("userId")).intValue() : 0;
        currentUserDisplayName = json != null ? (String) json.get("displayName") : null;
        authToken = json != null ? (String) json.get("authToken") : null;
        // Rating and authenticators are optional in the answer: if absent, they become null and an
        // empty list.
        currentUserRating = json != null && json.get("rating") != null ? new UserRating(((Number) json.get("rating")).intValue()) : null;
        // Copied so the list this class holds is separate from the answer's.
        authenticators = json != null && json.get("authenticators") != null ? new ArrayList<>((List<String>) json.get("authenticators")) : new ArrayList<>();
        // Posted on every login and on logout.
        notificationCenter.postNotification("CurrentUserDidUpdateNotification", this, null);
    }

    /**
     * Forgets the user here and in the store; the account stays.
     */
    public void logout() {
        // The stored keys are removed first, so hasStoredLogin is already false when the update
        // notification is posted.
        appKeyValueStore.removeKey(UserIdKey);
        appKeyValueStore.removeKey(AuthTokenKey);
        setCurrentUser(null);
    }

    public void deleteUser(final SuccessCompletionHandler handler) {
        requestForUser("deleteUser", new HashMap<>(), json -> {
            // Only a confirmed delete logs out; on failure the user stays signed in here.
            if (json != null) {
                logout();
            }
            handler.onCompleted(json != null);
        });
    }

    public void requestCurrentUserRating(final SuccessCompletionHandler handler) {
        requestForUser("getUserRating", new HashMap<>(), json -> {
            if (json != null) {
                // A failure keeps the previous rating, and no notification is posted for a new
                // one.
                currentUserRating = new UserRating(((Number) json.get("rating")).intValue());
            }
            if (handler != null) {
                handler.onCompleted(json != null);
            }
        });
    }

    public void submitAbuseReport(long reportedUserId, String abuseType, String additionalInfo, String recentChat, final SuccessCompletionHandler handler) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("reportedUserId", Long.toString(reportedUserId));
        parameters.put("abuseType", abuseType);
        // Missing details are sent as empty strings.
        parameters.put("additionalInfo", additionalInfo != null ? additionalInfo : "");
        parameters.put("recentChat", recentChat != null ? recentChat : "");
        requestForUser("submitAbuseReport", parameters, json -> {
            if (handler != null) {
                handler.onCompleted(json != null);
            }
        });
    }

    /**
     * Sets the avatar others see for this user; posts "UserAvatarDidUpdate" when it is stored.
     */
    public void tryUpdateAvatar(String avatarName, final SuccessCompletionHandler handler) {
        // Without a login no request is made, and the handler gets false right away.
        if (!isLoggedIn()) {
            if (handler != null) {
                handler.onCompleted(false);
            }
            return;
        }
        Map<String, String> parameters = new HashMap<>();
        parameters.put("avatarName", avatarName);
        requestForUser("updateAvatar", parameters, json -> {
            if (json != null) {
                notificationCenter.postNotification("UserAvatarDidUpdate", this, null);
            }
            if (handler != null) {
                handler.onCompleted(json != null);
            }
        });
    }

    /** The answer to a call for the current user: its JSON, or null when it failed. */
    public interface UserRequestHandler {
        void onCompleted(Map<String, Object> json);
    }

    /**
     * Calls the account API for the current user (userId and authToken added to the parameters).
     */
    public void requestForUser(String call, Map<String, String> parameters, final UserRequestHandler handler) {
        // Adds to the caller's map, so that map must be mutable and will hold userId and authToken
        // afterwards; without a login they are "0" and an empty string.
        parameters.put("userId", Integer.toString(currentUserId));
        parameters.put("authToken", authToken != null ? authToken : "");
        networkUtils.downloadJsonDictionaryFromUrl(accountUtils.getAccountApiUrl(call, parameters), new NetworkUtils.JsonCompletionHandler() {
            @Override
            public void onSuccess(Map<String, Object> json) {
                // A success:false answer gives null just like a network failure, so handlers
                // cannot tell the two apart.
                handler.onCompleted(Boolean.TRUE.equals(json.get("success")) ? json : null);
            }

            @Override
            public void onFailure(String detailMessage, Throwable throwable) {
                handler.onCompleted(null);
            }
        });
    }

    public int getCurrentUserId() {
        return currentUserId;
    }

    public String getCurrentUserIdString() {
        // Gives null rather than "0" when no user is set.
        return currentUserId > 0 ? Integer.toString(currentUserId) : null;
    }

    public String getCurrentUserDisplayName() {
        return currentUserDisplayName;
    }

    public UserRating getCurrentUserRating() {
        return currentUserRating;
    }

    public String getAuthToken() {
        return authToken;
    }

    public List<String> getAuthenticatorsForCurrentUser() {
        // Returns the held list itself; setCurrentUser replaces it, so a kept reference does not
        // follow later logins.
        return authenticators;
    }

    public void setNetworkUtils(NetworkUtils networkUtils) {
        this.networkUtils = networkUtils;
    }

    public void setAccountUtils(AccountUtils accountUtils) {
        this.accountUtils = accountUtils;
    }

    public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
        this.appKeyValueStore = appKeyValueStore;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
}
