package com.ixdaria.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decides what to do with an opened URL based on whether this activity is the root of its task.
 */
public class AstarURLHandlerInTaskActivity extends Activity {

    private static final Logger logger = LoggerFactory.getLogger("AstarURLHandlerInTaskActivity");

    private NotificationCenter notificationCenter;
    private Context context;

    public AstarURLHandlerInTaskActivity () {
        super ();

        // Requested in the constructor, before onCreate uses context and notificationCenter.
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "AndroidAppContext", "context");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Captured before finish() is called, so the branch below reflects the task as it was
        // launched.
        boolean wasTaskRoot = isTaskRoot();

        // This activity is done -- either show the main app or switch back to the last app we were in
        finish();

        logger.debug("AstarURLHandlerInTaskActivity launched");

        if (wasTaskRoot) {
            // We were the first activity in the app so we need to show the main activity (we can't let this app just get torn down)
            Intent mainActivityIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // In this branch the URI goes to the main activity on its intent, and no notification
            // is posted.
            mainActivityIntent.setData(intent.getData());

            context.startActivity(mainActivityIntent);

            logger.debug("AstarURLHandlerInTaskActivity showing main activity");
        } else {
            // We were not the first activity in this app's task, so we'll just switch back to whatever activity
            // was on top before this one was launched.  This is good for things like deep-links, where you don't
            // want to interrupt the flow of the main app.
            sendURLNotification(intent);

            logger.debug("AstarURLHandlerInTaskActivity finishing to resume last app activity");
        }
    }

    /**
     * Posts AppDidOpenURLNotification with the URI under AppDidOpenURLUserInfoKey. If the intent
     * has no data, only an error is logged.
     */
    protected void sendURLNotification (Intent intent) {
        Uri data = intent.getData();

        if (data != null) {
            logger.debug("AstarURLHandlerInTaskActivity received URL: {}", data);

            Map<String, Object> userInfo = new HashMap<>();
            userInfo.put("AppDidOpenURLUserInfoKey", data);

            notificationCenter.postNotification("AppDidOpenURLNotification", this, userInfo);
        } else {
            logger.error("AstarURLHandlerInTaskActivity didn't receive URL");
        }
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
