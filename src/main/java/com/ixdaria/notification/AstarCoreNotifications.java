/*
 * Name of the follow-up notification BaseNotificationCenter posts after each other notification.
 */
package com.ixdaria.notification;

public final class AstarCoreNotifications {

    public static final String NotificationFinishedPostingNotification = "NotificationFinishedPostingNotification";

    private AstarCoreNotifications() {
    }
}
