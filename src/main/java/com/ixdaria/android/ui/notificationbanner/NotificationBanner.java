package com.ixdaria.android.ui.notificationbanner;

/**
 * A short message shown for a few seconds at the top of the current activity.
 */
public class NotificationBanner {

    private final String message;

    public NotificationBanner(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
