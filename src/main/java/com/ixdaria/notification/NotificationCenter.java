/*
 * Contract for posting named notifications and for registering observers, either as a target plus
 * method name or as a NotificationObserver, optionally bound to one observable object; removal can
 * be narrowed by notification name and observable.
 */
package com.ixdaria.notification;

import java.util.Map;

public interface NotificationCenter {

    void postNotification(String name, Object object, Map<String, Object> userData);

    void postNotification(String name, Map<String, Object> userData);

    void addObserver(Object target, String methodName, String notificationName, Object observable);

    void addObserver(Object target, String methodName, String notificationName);

    void addObserver(NotificationObserver notificationObserver, String notificationName);

    void addObserver(NotificationObserver notificationObserver, String notificationName, Object observable);

    void removeObserver(Object target, String notificationName, Object observable);

    void removeObserver(Object target, String notificationName);

    void removeObserver(Object target);
}
