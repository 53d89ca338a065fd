/*
 * Holds app configuration downloaded as a JSON dictionary from a fixed URL, layered under Firebase
 * Remote Config. A successful refresh replaces the whole inherited configMap with the download,
 * optionally waits for Firebase fetchAndActivate, then stamps the time, sets the flags, posts
 * AppConfigDidUpdateNotification and calls the handler. A failed download posts
 * AppConfigDidFailToUpdateNotification and leaves the previous map untouched. Typed getters return
 * a Firebase value only when Firebase is enabled and that key's value came from the remote source;
 * otherwise they return Config's value, either downloaded or a registered default.
 */
package com.ixdaria.android.config;

import com.ixdaria.android.util.NetworkUtils;
import com.ixdaria.android.util.SuccessCompletionHandler;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.NotificationCenter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.galroren.exception.ExceptionHandler;

import java.util.Map;

public class AppConfig extends Config {

    private static final String AppConfigFirebaseRemoteConfigEnabledKey = "AppConfigFirebaseRemoteConfigEnabled";
    private static final String AppConfigRefreshSecondsKey = "AppConfigRefreshSeconds";

    private String configUrl;

    private long lastUpdated;
    private boolean initialized;
    /**
     * initialRefreshCompleted becomes true after the first refresh finishes, whether it succeeded
     * or failed. lastUpdated and initialized change only on success.
     */
    private boolean initialRefreshCompleted;

    protected NotificationCenter notificationCenter;

    private ExceptionHandler exceptionHandler;
    private NetworkUtils networkUtils;


    /**
     * Registers itself as "AppConfig" so other classes can fetch it, then requests its
     * collaborators. The Firebase minimum fetch interval of 3600 seconds equals the default
     * AppConfigRefreshSeconds.
     */
    public AppConfig(String url) {
        this.configUrl = url;

        DependencyInjector.registerObject(this, "AppConfig");
        DependencyInjector.requestInjection(this, "ExceptionHandler", "exceptionHandler");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "NetworkUtils", "networkUtils");

        lastUpdated = 0;
        initialized = false;
        initialRefreshCompleted = false;

        registerDefaultValue(AppConfigRefreshSecondsKey, 3600);
        registerDefaultValue(AppConfigFirebaseRemoteConfigEnabledKey, true);

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings);
    }

    public void refresh() {
        refresh(new SuccessCompletionHandler() {
            @Override
            public void onCompleted(boolean success) {
                // Don't care
            }
        });
    }

    /**
     * completionHandler must be non-null, because both the failure and the success paths call it.
     */
    public void refresh(final SuccessCompletionHandler completionHandler) {
        networkUtils.downloadJsonDictionaryFromUrl(configUrl, new NetworkUtils.JsonCompletionHandler() {

            public void onFailure(String detailMessage, Throwable throwable) {
                logger.error("Failed downloading config {}", detailMessage);

                initialRefreshCompleted = true;

                notificationCenter.postNotification("AppConfigDidFailToUpdateNotification", AppConfig.this, null);
                completionHandler.onCompleted(false);
            }

            public void onSuccess(Map<String, Object> staticConfig) {
                logger.trace("Refreshing AppConfig...");

                // The clear and putAll run under configMap's lock, so code synchronizing on the
                // same map never sees it half replaced.
                synchronized (configMap) {
                    configMap.clear();
                    configMap.putAll(staticConfig);
                }

                Runnable onCompleteRunnable = new Runnable() {
                    @Override
                    public void run() {
                        lastUpdated = System.currentTimeMillis();
                        initialized = configMap != null;
                        initialRefreshCompleted = true;

                        notificationCenter.postNotification("AppConfigDidUpdateNotification", AppConfig.this, null);
                        completionHandler.onCompleted(true);
                    }
                };

                // With Firebase enabled, completion waits for the fetchAndActivate listener. That
                // listener runs whether the task succeeded or failed, so a Firebase failure still
                // reports true.
                if (isFirebaseRemoteConfigEnabled()) {
                    FirebaseRemoteConfig.getInstance().fetchAndActivate()
                            .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                @Override
                                public void onComplete(Task<Boolean> task) {
                                    onCompleteRunnable.run();
                                }
                            });
                } else {
                    onCompleteRunnable.run();
                }
            }
        });
    }

    /**
     * Uses the age of the last successful update. With the default of 3600, an update 1,800 s ago
     * reports true without downloading. At 3,600 s or more, the map is downloaded again. A null
     * handler is allowed here and routes to the no-op refresh.
     */
    public void refreshIfNeeded(SuccessCompletionHandler completionHandler) {
        long refreshSeconds = getInteger(AppConfigRefreshSecondsKey);

        if (timeSinceLastUpdatedMillis() / 1000 < refreshSeconds) {
            if (completionHandler != null) {
                completionHandler.onCompleted(true);
            }
        } else if (completionHandler != null) {
            refresh(completionHandler);
        } else {
            refresh();
        }
    }

    /**
     * Before any successful update this returns Long.MAX_VALUE, whose value in seconds exceeds any
     * int, so refreshIfNeeded always downloads.
     */
    protected long timeSinceLastUpdatedMillis() {
        if (lastUpdated != 0) {
            return System.currentTimeMillis() - lastUpdated;
        } else {
            return Long.MAX_VALUE;
        }
    }

    /**
     * The flag is read through super.getBoolean, so it is never taken from Firebase. This also
     * keeps the overridden getBoolean from calling itself endlessly.
     */
    protected boolean isFirebaseRemoteConfigEnabled() {
        return super.getBoolean(AppConfigFirebaseRemoteConfigEnabledKey);
    }

    @Override
    public boolean getBoolean(String key) {
        // Only values whose source is remote take priority. Firebase defaults and static values
        // fall through to Config.
        if (isFirebaseRemoteConfigEnabled() && FirebaseRemoteConfig.getInstance().getValue(key).getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            return FirebaseRemoteConfig.getInstance().getBoolean(key);
        }

        return super.getBoolean(key);
    }

    @Override
    public float getFloat(String key) {
        if (isFirebaseRemoteConfigEnabled() && FirebaseRemoteConfig.getInstance().getValue(key).getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            // Firebase numbers are read as double and narrowed to float.
            return (float) FirebaseRemoteConfig.getInstance().getDouble(key);
        }

        return super.getFloat(key);
    }

    @Override
    public int getInteger(String key) {
        if (isFirebaseRemoteConfigEnabled() && FirebaseRemoteConfig.getInstance().getValue(key).getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            // The remote long is cast to int, so values outside the int range wrap around.
            return (int) FirebaseRemoteConfig.getInstance().getLong(key);
        }

        return super.getInteger(key);
    }

    @Override
    public String getString(String key) {
        if (isFirebaseRemoteConfigEnabled() && FirebaseRemoteConfig.getInstance().getValue(key).getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            return FirebaseRemoteConfig.getInstance().getString(key);
        }

        return super.getString(key);
    }

    @Override
    public boolean hasKey(String key) {
        // True when the key is in Config or has a remote Firebase value.
        return super.hasKey(key) || (isFirebaseRemoteConfigEnabled() && FirebaseRemoteConfig.getInstance().getValue(key).getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE);
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isInitialRefreshCompleted() {
        return initialRefreshCompleted;
    }

    public void setNetworkUtils(NetworkUtils networkUtils) {
        this.networkUtils = networkUtils;
    }

}
