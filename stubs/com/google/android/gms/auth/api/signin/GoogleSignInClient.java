// Stand-in for Google sign-in of play-services-auth (not available here); see GoogleSignIn:
// silent sign-in gives the stand-in account once it has signed in interactively.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    static Context context;
    private final GoogleSignInOptions options;

    /**
     * The options are kept but never read, unlike play-services-auth, where they choose the
     * requested scopes and id token.
     */
    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        GoogleSignInClient.context = context.getApplicationContext();
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(context.getPackageName());
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.signedInAccount();
        return account != null ? Tasks.forResult(account) : Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
