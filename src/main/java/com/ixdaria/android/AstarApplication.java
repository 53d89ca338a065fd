/*
 * Boots the app's object graph when the process starts. It registers the application context under
 * two names and the application itself, then asks for injection of a NotificationCenter, a
 * GoogleApiClientManager and a GeoLocationService. It hands the context to AndroidUtils, registers
 * the AssetManager and has AndroidObjectFactory create all objects. Only after that does it build
 * the Google API client and attach the foreground lifecycle observer.
 */
package com.ixdaria.android;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.ixdaria.android.google.GoogleApiClientManager;
import com.ixdaria.android.location.GeoLocationService;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.NotificationCenter;

public class AstarApplication extends Application {

    private NotificationCenter notificationCenter;
    private GoogleApiClientManager googleApiClientManager;
    private GeoLocationService geoLocationService;

    public AstarApplication () {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // One context under two names lets a request for either name resolve to it.
        DependencyInjector.registerObject(getApplicationContext(), "AndroidAppContext");
        DependencyInjector.registerObject(getApplicationContext(), "AndroidContext");
        DependencyInjector.registerObject(this, "Application");

        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, GoogleApiClientManager.class);
        DependencyInjector.requestInjection(this, GeoLocationService.class);

        AndroidUtils.setContext(getApplicationContext());

        DependencyInjector.registerObject(getAssets());

        // Let's just create everything already!
        AndroidObjectFactory.createObjects();
        // Runs after object creation. If no GoogleApiClientManager has been injected by then,
        // nothing is built.
        buildGoogleApiClient();

        // The observer is added to the process-wide lifecycle, not to a single activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppForegroundNotificationsLifecycleObserver());
    }

    /**
     * Can be called again later; the null check makes it a no-op until a manager is set.
     */
    public void buildGoogleApiClient () {
        if (googleApiClientManager != null) {
            googleApiClientManager.buildClientIfNeeded();
        }
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setGoogleApiClientManager(GoogleApiClientManager googleApiClientManager) {
        this.googleApiClientManager = googleApiClientManager;
    }

    public void setGeoLocationService(GeoLocationService geoLocationService) {
        this.geoLocationService = geoLocationService;
    }
}
