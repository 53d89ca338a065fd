package com.ixdaria.android.notification;

import android.app.Activity;

import com.ixdaria.notification.BaseNotificationCenter;
import com.ixdaria.notification.Notification;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Android-specific implementation of a notification center.
 * <p>
 * Additions for Android:
 * - Warn when using observers tied to Activity instances, since these will get torn down.
 */
public final class AndroidNotificationCenter extends BaseNotificationCenter {
    private static final Logger logger = LoggerFactory.getLogger(AndroidNotificationCenter.class.getSimpleName());

    /**
     * Registration always happens first; the checks below only log. A non-null object limits
     * delivery to notifications from that sender. An Activity sender is flagged because a
     * recreated Activity is a different instance and will not match.
     */
    @Override
    public void addObserver(Object observer, String selectorName, String notificationName, Object object) {
        super.addObserver(observer, selectorName, notificationName, object);

        // Check for issues like registering for Activity objects, since those will go away.
        if (object != null) {
            if (object instanceof Activity) {
                logger.warn("Adding observer for an Activity instance: {}. Be careful when doing this, since Activity objects can be destroyed. Make sure you're deregistering on destruction, and re-registering when a replacement Activity is created.", object);
            }
            else {
                logger.trace("Adding observer for specific object: {}", object);
            }
        }
    }

    @Override
    protected void postNotificationToObjectMethods(Notification notification, List<ObjectMethod> objectsToNotify) {
        // Observers are invoked one after another on the posting thread, in list order.
        for (ObjectMethod objectMethod : objectsToNotify) {
            objectMethod.invoke(notification);
        }
    }
}
