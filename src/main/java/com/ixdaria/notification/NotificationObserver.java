/*
 * Callback observer; BaseNotificationCenter invokes notificationPosted reflectively for each
 * matching notification.
 */
package com.ixdaria.notification;

public interface NotificationObserver {
    void notificationPosted(Notification notification);
}
