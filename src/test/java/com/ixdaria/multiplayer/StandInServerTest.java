package com.ixdaria.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixdaria.multiplayer.standin.StandInServer;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * A test class whose tests run against one stand-in server, which the app is pointed at.
 */
public abstract class StandInServerTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new StandInServer();
        server.start(0, 0);
        System.setProperty("ServerBaseUrl", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Google's sign-in screen, the host's part: the sign-in the app has just started on the
     * activity is answered as its user answers it, with an account picked or cancelled (no data).
     */
    protected static void answerGoogleSignIn(Activity activity, boolean pickAccount) {
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        shadowOf(activity).receiveResult(signIn, pickAccount ? Activity.RESULT_OK : Activity.RESULT_CANCELED, pickAccount ? new Intent() : null);
    }
}
