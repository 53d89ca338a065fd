/*
 * Registers itself with the injector, subscribes to the activity-resume notification and, on the
 * first one, unsubscribes and may ask the resumed activity for the notification permission. The
 * injected notification center is used in the constructor right after requestInjection, so
 * injection must already have set it through setNotificationCenter.
 */
package com.ixdaria.android;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

/**
 * Asks once per process, when an activity first resumes, for the runtime permission to post
 * notifications (Android 13 and later), which the multiplayer notifications need.
 */
public class PermissionsManager {

    /**
     * Passed to requestPermissions so that a permission-result callback can tell this request
     * apart from others.
     */
    private static final int NotificationsPermissionRequestCode = 1003;

    private NotificationCenter notificationCenter;

    public PermissionsManager() {
        DependencyInjector.registerObject(this);
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");

        // The observer method is named by the string "activityDidResume", which must stay equal to
        // the method's name.
        notificationCenter.addObserver(this, "activityDidResume", "ActivityDidResumeNotification");
    }

    public void activityDidResume(Notification notification) {
        // Unsubscribing first means later resumes never ask again, even if the user denied the
        // permission.
        notificationCenter.removeObserver(this, "ActivityDidResumeNotification");

        Activity activity = (Activity) notification.getObject();

        // Below API 33 there is no POST_NOTIFICATIONS runtime permission, so nothing is checked or
        // requested there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.POST_NOTIFICATIONS }, NotificationsPermissionRequestCode);
        }
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
}
