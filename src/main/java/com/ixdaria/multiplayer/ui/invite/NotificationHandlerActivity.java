package com.ixdaria.multiplayer.ui.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerUiDelegate;

import java.util.Map;

/**
 * Opened from a system notification made of a push ("NotificationUserInfo" holds its user info):
 * hands the push to the app as an external one (an invitation is then accepted at once) and brings
 * the app to the front.
 */
public class NotificationHandlerActivity extends Activity {

    MultiplayerUiDelegate<?> multiplayerUIDelegate;

    public NotificationHandlerActivity() {
        DependencyInjector.requestInjection(this, "MultiplayerUIDelegate", "multiplayerUIDelegate");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Map<String, Object> userInfo = (Map<String, Object>) getIntent().getSerializableExtra("NotificationUserInfo");
        if (userInfo != null) {
            multiplayerUIDelegate.handleExternalPushNotificationUserInfo(userInfo);
        }

        Intent mainActivityIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (mainActivityIntent != null) {
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(mainActivityIntent);
        }
        finish();
    }

    public void setMultiplayerUIDelegate(MultiplayerUiDelegate<?> multiplayerUIDelegate) {
        this.multiplayerUIDelegate = multiplayerUIDelegate;
    }
}
