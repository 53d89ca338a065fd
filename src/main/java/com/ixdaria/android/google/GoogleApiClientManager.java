/*
 * Manages Google Sign-In and reports outcomes through the NotificationCenter. The constructor
 * creates an options builder, which can be changed through getSignInOptionsBuilder until
 * buildClientIfNeeded creates the client and makes a first sign-in attempt. signIn launches the
 * interactive screen from a registered login activity, or tries a silent sign-in if there is none.
 * The interactive result returns through the "ActivityGotResult" notification, which is observed
 * from construction on. Successful paths store signInAccount and post a did-sign-in notification,
 * failures post a did-fail notification, and requestToken reuses silent sign-in to pass an ID
 * token to a callback.
 */
package com.ixdaria.android.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.view.AstarActivity;
import com.ixdaria.android.view.AstarPreferenceActivity;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleApiClientManager {
    public static final String GoogleApiClientDidSignInNotification = "GoogleApiClientDidSignInNotification";

    public static final String GoogleApiClientSignInDidFailNotification = "GoogleApiClientSignInDidFailNotification";
    public static final String GoogleApiClientSignInCancelledUserInfoKey = "GoogleApiClientSignInCancelledUserInfoKey";

    private static final Logger logger = LoggerFactory.getLogger(GoogleApiClientManager.class.getSimpleName());

    public static final int REQUEST_GOOGLE_SIGN_IN = 1002;

    GoogleSignInOptions.Builder signInOptionsBuilder;
    GoogleSignInAccount signInAccount;
    GoogleSignInClient client;
    Context context;
    NotificationCenter notificationCenter;
    Activity loginActivity;

    public GoogleApiClientManager() {
        DependencyInjector.registerObject(this);
        DependencyInjector.requestInjection(this, "AndroidAppContext", "context");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");

        // notificationCenter is used right after its injection request, so that request must fill
        // it or the constructor throws NullPointerException.
        notificationCenter.addObserver(this, "activityGotResult", "ActivityGotResult", null);

        //now the API(s) we want to use
        String clientId = AndroidUtils.getAppMetadata().getString("com.ixdaria.google.authentication.ClientId");

        signInOptionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestIdToken(clientId);
    }

    /**
     * Only the first call creates the client, and only that call makes the sign-in attempt:
     * interactive if a login activity is already set, silent otherwise.
     */
    public void buildClientIfNeeded() {
        if (client == null) {
            client = GoogleSignIn.getClient(context, signInOptionsBuilder.build());

            signIn();
        }
    }

    /**
     * Keeps at most one ActivityDidStopNotification observer by removing the old activity's
     * observer before adding the new one; null just clears it. When that activity stops,
     * activityDidStop clears it, so later sign-ins are silent.
     */
    protected void setLoginActivity(Activity activity) {
        if (loginActivity != null) {
            notificationCenter.removeObserver(this, "ActivityDidStopNotification", loginActivity);
        }

        loginActivity = activity;

        if (loginActivity != null) {
            notificationCenter.addObserver(this, "activityDidStop", "ActivityDidStopNotification", loginActivity);
        }
    }

    public void activityDidStop(Notification notification) {
        setLoginActivity(null);
    }

    /**
     * Handles every ActivityGotResult notification. requestCode and resultCode are unboxed to int
     * here, so a missing value throws NullPointerException.
     */
    public void activityGotResult(Notification notification) {
        handleActivityResult((Integer)notification.getUserData().get("requestCode"), (Integer)notification.getUserData().get("resultCode"), (Intent)notification.getUserData().get("intent"));
    }

    public void signIn(Activity activity) {
        // Null is allowed and selects silent sign-in; any other activity type throws before any
        // state changes.
        if (activity != null && !(activity instanceof AstarActivity) && !(activity instanceof AstarPreferenceActivity)) {
            throw new RuntimeException("login activity must inherit from AstarActivity or AstarPreferenceActivity");
        }

        // If already signed in, nothing happens: no notification is posted and the login activity
        // is unchanged.
        if (!isSignedIn()) {
            setLoginActivity(activity);

            signIn();
        }
    }

    /**
     * client is used without a null check, so buildClientIfNeeded must have run first.
     */
    private void signIn() {
        if (loginActivity != null) {
            Intent signInIntent = client.getSignInIntent();

            loginActivity.startActivityForResult(signInIntent, REQUEST_GOOGLE_SIGN_IN);
        } else {
            client.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    try {
                        signInAccount = task.getResult(ApiException.class);

                        logger.debug("Completed silent sign in");

                        notificationCenter.postNotification(GoogleApiClientDidSignInNotification, GoogleApiClientManager.this, null);
                    } catch (ApiException exception) {
                        logger.debug("Error during attempted silent sign in: {}", exception.getStatusCode());

                        Map<String, Object> userInfo = new HashMap<String, Object>();
                        // true only for SIGN_IN_CANCELLED, so listeners can tell a user cancel
                        // from other errors.
                        userInfo.put(GoogleApiClientSignInCancelledUserInfoKey, (exception.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED));

                        notificationCenter.postNotification(GoogleApiClientSignInDidFailNotification, GoogleApiClientManager.this, userInfo);
                    }
                }
            });
        }
    }

    /**
     * Needs a built client. If silent sign-in fails after an earlier success, the callback still
     * gets the stored account's ID token; onFailure runs only when no account was ever stored.
     */
    public void requestToken(final GoogleTokenCallback callback) {
        client.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                try {
                    signInAccount = task.getResult(ApiException.class);

                    logger.debug("Completed silent sign in for token");

                    callback.onSuccess(signInAccount.getIdToken());
                } catch (ApiException exception) {
                    // getResult threw before the assignment, so signInAccount still holds the
                    // previous account.
                    if (signInAccount != null) {
                        callback.onSuccess(signInAccount.getIdToken());

                        logger.debug("Error during attempted silent sign in for token (use cached token): {}", exception.getStatus());
                    } else {
                        callback.onFailure();

                        logger.debug("Error during attempted silent sign in for token (no token): {}", exception.getStatus());
                    }
                }
            }
        });
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            // Other request codes are ignored, and resultCode is never read; a cancelled or failed
            // sign-in surfaces as an ApiException from getResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                signInAccount = task.getResult(ApiException.class);

                notificationCenter.postNotification(GoogleApiClientDidSignInNotification, this, null);
            } catch (ApiException exception) {
                logger.error("Error during attempted sign in: {}", exception.getStatusCode(), exception);

                Map<String, Object> userInfo = new HashMap<String, Object>();
                userInfo.put(GoogleApiClientSignInCancelledUserInfoKey, (exception.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED));

                notificationCenter.postNotification(GoogleApiClientSignInDidFailNotification, this, userInfo);
            }
        }
    }

    public boolean isSignedIn() {
        return (signInAccount != null);
    }

    // Getters

    public GoogleSignInOptions.Builder getSignInOptionsBuilder() {
        // The builder only matters before buildClientIfNeeded calls build(), so access after that
        // throws.
        if (client != null) {
            throw new RuntimeException("Do not access builder after client has been created");
        }

        return signInOptionsBuilder;
    }

    public GoogleSignInAccount getSignInAccount() {
        return signInAccount;
    }

    // Setters

    public void setContext(Context context) {
        this.context = context;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
}
