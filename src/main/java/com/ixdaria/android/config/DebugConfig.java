/*
 * Provides a singleton config for debug settings. Its real values from Config are exposed only
 * while debug access is available; otherwise each getter returns the registered default, or null,
 * 0 or false when that default is missing or of the wrong type. Access is always available on an
 * emulator or a debug build. Elsewhere it needs AppConfig's "DebugConfigEnabled" to be true plus
 * either a URL with a specific host having been opened or a specific package being installed.
 */
package com.ixdaria.android.config;

import android.net.Uri;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

public class DebugConfig extends Config {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static DebugConfig DEBUG_CONFIG;

    private AppConfig appConfig;
    private NotificationCenter notificationCenter;
    private boolean availableFromURL;

    private DebugConfig() {
        availableFromURL = false;

        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");

        notificationCenter.addObserver(this, "appDidOpenURL", "AppDidOpenURLNotification");
    }

    public static DebugConfig getInstance() {
        if (DEBUG_CONFIG == null) {
            DEBUG_CONFIG = new DebugConfig();
        }

        return DEBUG_CONFIG;
    }

    public static boolean isAvailable() {
        return DebugConfig.getInstance().available();
    }

    /**
     * Called through the NotificationCenter observer. Once set, availableFromURL stays true for
     * the rest of the singleton's life, and a URI that is missing or has another host changes
     * nothing.
     */
    public void appDidOpenURL(Notification notification) {
        Uri uri = (Uri) notification.getUserInfoKey("AppDidOpenURLUserInfoKey");
        if (uri != null && uri.getHost() != null && uri.getHost().equals("com.ixdaria.key.to.the.mint")) {
            availableFromURL = true;
        }
    }

    /**
     * Evaluated again on every getter call, so a change to DebugConfigEnabled takes effect
     * immediately.
     */
    private boolean available() {
        boolean result = true;

        if (!AndroidUtils.isRunningOnEmulator() && !AndroidUtils.isDebugBuild()) {
            result = appConfig.getBoolean("DebugConfigEnabled");
            if (result) {
                result = availableFromURL || AndroidUtils.isPackageInstalled("com.ixdaria.keytothemint");
            }
        }

        return result;
    }

    public Object getObject(String key) {
        if (isAvailable()) {
            return super.getObject(key);
        }

        return defaultValues.get(key) == null ? null : defaultValues.get(key);
    }

    public String getString(String key) {
        if (isAvailable()) {
            return super.getString(key);
        }

        Object value = defaultValues.get(key);

        return value == null || !(value instanceof String) ? null : (String) defaultValues.get(key);
    }

    public int getInteger(String key) {
        if (isAvailable()) {
            return super.getInteger(key);
        }

        Object value = defaultValues.get(key);

        // For example, a Double default of 3.7 yields 3 through intValue, while a String default
        // of "5" yields 0.
        return value == null || !(value instanceof Number) ? 0 : ((Number) defaultValues.get(key)).intValue();
    }

    public boolean getBoolean(String key) {
        if (isAvailable()) {
            return super.getBoolean(key);
        }

        Object value = defaultValues.get(key);

        return value == null || !(value instanceof Boolean) ? false : (Boolean) defaultValues.get(key);
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
}
