// Stand-in for Google sign-in of play-services-auth (not available here): the device has one
// stand-in Google account. An interactive sign-in that comes back with a result signs it in; a
// result without data is a cancelled one. Its id token is a per-install id, which the stand-in
// account server turns into an account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.UUID;

public final class GoogleSignIn {
    private static final String AccountIdKey = "accountId";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || GoogleSignInClient.context == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        String id = preferences().getString(AccountIdKey, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences().edit().putString(AccountIdKey, id).apply();
        }
        return Tasks.forResult(account(id));
    }

    /** The signed-in account, or null before the first interactive sign-in. */
    static GoogleSignInAccount signedInAccount() {
        String id = preferences().getString(AccountIdKey, null);
        return id == null ? null : account(id);
    }

    private static SharedPreferences preferences() {
        return GoogleSignInClient.context.getSharedPreferences("StandInGoogleSignIn", Context.MODE_PRIVATE);
    }

    // GoogleSignInAccount (the real class of play-services-base) is made through its factory
    // (id, id token, email, display name, given name, family name, photo, expiry, identifier, scopes).
    private static GoogleSignInAccount account(String id) {
        return GoogleSignInAccount.zaa(id, "standin-" + id, null, "Player", null, null, null, Long.MAX_VALUE / 1000, id, new HashSet<>());
    }
}
