package com.ixdaria.multiplayer;

import android.app.Activity;

import com.ixdaria.accountclient.AccountService;
import com.ixdaria.android.google.GoogleApiClientManager;
import com.ixdaria.android.google.GoogleTokenCallback;
import com.ixdaria.android.util.SuccessCompletionHandler;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the player in to the account service before multiplayer connects: again with the stored
 * login when there is one, else through an authenticator chosen in the login dialog, whose
 * sign-in token the service turns into an account. Google's sign-in is interactive, on the screen
 * in front, until it has once succeeded. Registered as "MultiplayerLoginController".
 */
public class MultiplayerLoginController {

    public interface LoginCompletionHandler {
        void onCompleted(MultiplayerLoginStatus status, boolean accountCreated, Throwable e);
    }

    private AccountService accountService;
    private GoogleApiClientManager googleApiClientManager;
    private NotificationCenter notificationCenter;
    private Activity currentActivity;
    private LoginCompletionHandler googleSignInHandler;

    public MultiplayerLoginController() {
        DependencyInjector.requestInjection(this, "AccountService", "accountService");
        DependencyInjector.requestInjection(this, GoogleApiClientManager.class);
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "CurrentActivity", "currentActivity");
        DependencyInjector.registerObject(this, "MultiplayerLoginController");

        notificationCenter.addObserver(this, "googleDidSignIn", GoogleApiClientManager.GoogleApiClientDidSignInNotification);
        notificationCenter.addObserver(this, "googleSignInDidFail", GoogleApiClientManager.GoogleApiClientSignInDidFailNotification);
    }

    public boolean isLoggedIn() {
        return accountService.isLoggedIn();
    }

    /**
     * Success when signed in already or the stored login still works; LoginError when there is
     * none or the service refused it (the login dialog follows); ConnectionError when the service
     * can't be reached.
     */
    public void autoLoginIfNeeded(final LoginCompletionHandler handler) {
        if (accountService.isLoggedIn()) {
            handler.onCompleted(MultiplayerLoginStatus.Success, false, null);
        } else if (!accountService.hasStoredLogin()) {
            handler.onCompleted(MultiplayerLoginStatus.LoginError, false, null);
        } else {
            accountService.autoLogin(loginHandler(handler));
        }
    }

    /**
     * @param authenticator "google" or "facebook", as the login dialog names them
     */
    public void login(final String authenticator, final LoginCompletionHandler handler) {
        if (!"google".equals(authenticator) || googleApiClientManager == null) {
            handler.onCompleted(MultiplayerLoginStatus.LoginError, false, new MultiplayerLoginControllerError("Sign In Failed", "Signing in with " + authenticator + " isn't available on this device."));
            return;
        }
        if (!googleApiClientManager.isSignedIn()) {
            // The login goes on when the sign-in's outcome is posted.
            googleSignInHandler = handler;
            googleApiClientManager.signIn(currentActivity);
            return;
        }
        loginWithGoogleToken(handler);
    }

    public void googleDidSignIn(Notification notification) {
        if (googleSignInHandler != null) {
            LoginCompletionHandler handler = googleSignInHandler;
            googleSignInHandler = null;
            loginWithGoogleToken(handler);
        }
    }

    /** A failed or cancelled sign-in ends the login. */
    public void googleSignInDidFail(Notification notification) {
        if (googleSignInHandler != null) {
            LoginCompletionHandler handler = googleSignInHandler;
            googleSignInHandler = null;
            handler.onCompleted(MultiplayerLoginStatus.LoginError, false, googleSignInError());
        }
    }

    private void loginWithGoogleToken(final LoginCompletionHandler handler) {
        googleApiClientManager.requestToken(new GoogleTokenCallback() {
            @Override
            public void onSuccess(String idToken) {
                accountService.login("google", idToken, loginHandler(handler));
            }

            @Override
            public void onFailure() {
                handler.onCompleted(MultiplayerLoginStatus.LoginError, false, googleSignInError());
            }
        });
    }

    private static MultiplayerLoginControllerError googleSignInError() {
        return new MultiplayerLoginControllerError("Sign In Failed", "Sorry, you couldn't be signed in with Google. Please try again.");
    }

    private AccountService.LoginCompletionHandler loginHandler(final LoginCompletionHandler handler) {
        return (success, accountCreated, error) -> {
            if (success) {
                handler.onCompleted(MultiplayerLoginStatus.Success, accountCreated, null);
            } else if (error instanceof IllegalStateException) {
                handler.onCompleted(MultiplayerLoginStatus.ServiceAccountError, false, new MultiplayerLoginControllerError("Account Error", error.getMessage()));
            } else {
                handler.onCompleted(MultiplayerLoginStatus.ConnectionError, false, new MultiplayerLoginControllerError("Connection Error", "Sorry, the account service can't be reached right now. Please try again later."));
            }
        };
    }

    public void logout() {
        accountService.logout();
    }

    /**
     * Deletes the account. Without a handler the result is posted as
     * "DeleteUserCompletedNotification" {"success"}.
     */
    public void deleteUser(final SuccessCompletionHandler handler) {
        accountService.deleteUser(success -> {
            if (handler != null) {
                handler.onCompleted(success);
            } else {
                Map<String, Object> userInfo = new HashMap<>();
                userInfo.put("success", success);
                notificationCenter.postNotification("DeleteUserCompletedNotification", this, userInfo);
            }
        });
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    public void setGoogleApiClientManager(GoogleApiClientManager googleApiClientManager) {
        this.googleApiClientManager = googleApiClientManager;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
