/*
 * Setter contract for components that are given a NotificationCenter.
 */
package com.ixdaria.notification;

public interface NotificationCenterAware {
    void setNotificationCenter(NotificationCenter notificationCenter);
}
