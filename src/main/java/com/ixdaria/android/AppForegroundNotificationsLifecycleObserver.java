/*
 * Turns lifecycle start and stop callbacks into AppWillEnterForegroundNotification and
 * AppDidEnterBackgroundNotification posts on a shared NotificationCenter. Each post is queued on
 * the main Looper with zero delay, so it runs after the current callback returns.
 */
package com.ixdaria.android;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.NotificationCenter;

public class AppForegroundNotificationsLifecycleObserver implements DefaultLifecycleObserver {
    private NotificationCenter notificationCenter;

    public AppForegroundNotificationsLifecycleObserver() {
        // The injector supplies notificationCenter through the setter, and it must arrive before
        // the first queued post runs.
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
    }

    /**
     * @param lifecycleOwner the component, whose state was changed
     */
    @Override
    public void onStart(@NonNull LifecycleOwner lifecycleOwner) {
        AndroidUtils.runOnMainLooperAfterDelay(new Runnable() {
            @Override
            public void run() {
                notificationCenter.postNotification("AppWillEnterForegroundNotification", this, null);
            }
        }, 0);
    }

    /**
     * @param lifecycleOwner the component, whose state was changed
     */
    @Override
    public void onStop(@NonNull LifecycleOwner lifecycleOwner) {
        AndroidUtils.runOnMainLooperAfterDelay(new Runnable() {
            @Override
            public void run() {
                notificationCenter.postNotification("AppDidEnterBackgroundNotification", this, null);
            }
        }, 0);
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
}
