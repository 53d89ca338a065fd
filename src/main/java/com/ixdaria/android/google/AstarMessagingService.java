/*
 * Receives Firebase Cloud Messaging messages and parses the dataJsonString entry of their data
 * into a map. That map is handed, on the main thread, to handleUserInfo, which forwards it to the
 * object registered under "MultiplayerUIDelegate". Every message, with or without that entry, is
 * counted by one of two analytics events. The analytics field is requested from DependencyInjector
 * in the constructor or can be set with setAnalytics.
 */
package com.ixdaria.android.google;

import android.os.Handler;
import android.os.Looper;

import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerUiDelegate;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galroren.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AstarMessagingService extends FirebaseMessagingService {

    private static final Logger logger = LoggerFactory.getLogger(AstarMessagingService.class.getSimpleName());

    protected Analytics analytics;

    public AstarMessagingService() {
        DependencyInjector.requestInjection(this, "Analytics", "analytics");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the dataJsonString key decides the branch; other payload keys appear in the debug
        // log but are otherwise unused.
        Map<String, String> data = remoteMessage.getData();

        // Check if message contains a data payload.
        if (data.get("dataJsonString") != null) {
            logger.debug("Received firebase cloud message: " + data.toString());

            final String jsonMapString = data.get("dataJsonString");
            final Map<String, Object> userInfo = new JsonObject(jsonMapString).toMap();

            // Posting to the main looper runs handleUserInfo on the UI thread, whichever thread
            // delivered the message; parsing has already happened before the post, on the
            // delivering thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handleUserInfo(userInfo);
                }
            });

            analytics.trackEvent("AstarMessagingService/MessageWithData", new HashMap<String, Object>());
        } else {
            analytics.trackEvent("AstarMessagingService/MessageWithoutData", new HashMap<String, Object>());
        }
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    /**
     * Runs on the main thread with the parsed dataJsonString map, which goes to the
     * "MultiplayerUIDelegate" as a push. Subclasses can override this.
     */
    protected void handleUserInfo(Map<String, Object> data) {
        ((MultiplayerUiDelegate<?>) DependencyInjector.getObjectWithGlobalId("MultiplayerUIDelegate")).handlePushNotificationUserInfo(data);
    }
}
