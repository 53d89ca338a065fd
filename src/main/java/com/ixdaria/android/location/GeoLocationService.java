/*
 * Stores the user's country code and region from a geolocation download and exposes them as state
 * checks, plus a separate European flag based only on the device locale. The constructor takes its
 * collaborators from DependencyInjector and reads the locale at once. It then waits for the first
 * app-config update notification. After that it fetches the geolocation JSON once, persists both
 * strings in the key-value store and publishes derived flags as analytics user properties. Later
 * reads go through getCountryCode and getRegion, which prefer the debug overrides and otherwise
 * return the stored values or "-".
 */
package com.ixdaria.android.location;

import android.content.Context;
import android.content.res.Configuration;

import com.ixdaria.android.AndroidDebugConstants;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.android.util.NetworkUtils;
import com.ixdaria.android.util.SupportUtils;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GeoLocationService {
    private AppKeyValueStore keyValueStore;
    private Analytics analytics;
    private Context context;
    private NotificationCenter notificationCenter;
    private NetworkUtils networkUtils;

    /**
     * Computed once in the constructor from the device locale, so a locale change while the app
     * runs is not reflected here.
     */
    private boolean localeInEuropeanEconomicArea;

    private static final String GeoLocationCountryCodeKey = "GeoLocationCountryCodeKey";
    private static final String GeoLocationRegionKey = "GeoLocationRegionKey";
    /**
     * Matched exactly against Locale.getCountry(), so entries must be upper-case two-letter codes.
     */
    private static final String EuropeanEconomicAreaCountryCodes[] =
            {"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IS", "IE", "IT", "LV", "LI", "LT", "LU", "MT", "NL", "NO", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "CH", "GB"};

    /**
     * context and notificationCenter are used right after requestInjection, so the injector must
     * have filled those fields by the time each call returns.
     */
    public GeoLocationService() {
        DependencyInjector.requestInjection(this, "AndroidAppContext", "context");
        DependencyInjector.requestInjection(this, "Analytics", "analytics");
        DependencyInjector.requestInjection(this, "KeyValueStore", "keyValueStore");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "NetworkUtils", "networkUtils");

        // N.B. This only gets the device's locale, not the geolocated country.
        Configuration config = context.getResources().getConfiguration();
        String country = config.locale.getCountry();
        // For example, a de_DE locale yields "DE", which is in the list, so the flag is true;
        // en_US yields "US", so it is false.
        localeInEuropeanEconomicArea = (country != null) && Arrays.asList(EuropeanEconomicAreaCountryCodes).contains(country);

        // Observes by method name; appConfigUpdatedAfterLaunch must keep exactly this name and a
        // single Notification parameter.
        notificationCenter.addObserver(this, "appConfigUpdatedAfterLaunch", "AppConfigDidUpdateNotification");

        DependencyInjector.registerObject(this);
    }

    // Update the geo location info after we've had a chance to load the app config.
    public void appConfigUpdatedAfterLaunch(Notification notification) {
        // Deregisters on the first call, so later config updates never trigger another geolocation
        // download.
        notificationCenter.removeObserver(this, "AppConfigDidUpdateNotification");
        // Defers the download on the main looper for a delay of 5f, as runOnMainLooperAfterDelay
        // interprets it.
        AndroidUtils.runOnMainLooperAfterDelay(new Runnable() {
            @Override
            public void run() {
                updateGeoLocation();
            }
        }, 5f);
    }

    private void updateGeoLocation() {
        networkUtils.downloadJsonDictionaryFromUrl(SupportUtils.getGeoLocationUrl(), new NetworkUtils.JsonCompletionHandler() {
            @Override
            public void onSuccess(Map<String, Object> json) {
                Object countryCode = json.get("countryCode");
                Object region = json.get("region");
                // Both values must be Strings; a missing key or a non-string value skips storing
                // and reports an error event instead.
                if ((countryCode != null) && (region != null) && (countryCode instanceof String) && (region instanceof String)) {
                    keyValueStore.setString(GeoLocationCountryCodeKey, (String) countryCode);
                    keyValueStore.setString(GeoLocationRegionKey, (String) region);
                    // User properties are only refreshed after a successful download; on failure,
                    // any previously stored country and region stay in place.
                    updateGeoLocationUserProperties();
                } else {
                    Map<String, Object> errorEventParams = new HashMap<>();
                    errorEventParams.put("Source", "ASGeoLocationService");
                    errorEventParams.put("Type", "UpdateGeoLocationUnexpectedVals");
                    errorEventParams.put("ErrorId", "bdka913sw");
                    analytics.trackEvent("Error", errorEventParams);
                }
            }

            @Override
            public void onFailure(String detailMessage, Throwable throwable) {
                analytics.trackError("GeoLocationService/UpdateGeoLocationFailed");

                Map<String, Object> errorEventParams = new HashMap<>();
                errorEventParams.put("Source", "GeoLocationService");
                errorEventParams.put("Type", "UpdateGeoLocationFailed");
                errorEventParams.put("ErrorId", "ncil2osa");
                // Falls back to an empty description when there is no throwable or it has no
                // message.
                String errorDesc = ((throwable != null) && (throwable.getMessage() != null)) ? throwable.getMessage() : "";
                errorEventParams.put("ErrorDescription", errorDesc);
                analytics.trackEvent("Error", errorEventParams);
            }
        });
    }

    /**
     * Each property is sent as the string "true" or "false". Every state check reads back through
     * getCountryCode and getRegion, so debug overrides apply here too.
     */
    private void updateGeoLocationUserProperties() {
        // "California" user (resident or not)
        analytics.setUserProperty("CaliforniaUser", Boolean.toString(isStateUser("CA")));

        // Subset of that: CA user who has opted out of tracking
        boolean caUserOptOut = AndroidUtils.isRestrictedStateOptOutUser() && isStateUser("CA");
        analytics.setUserProperty("CCPAOptOut", Boolean.toString(caUserOptOut));

        // Restricted states user
        analytics.setUserProperty("RestrictedStateUser", Boolean.toString(isRestrictedStateUser()));

        // Subset of that: restricted state user who has opted out of tracking
        boolean restrictedOptOut = AndroidUtils.isRestrictedStateOptOutUser() && isRestrictedStateUser();
        analytics.setUserProperty("RestrictedStateOptOut", Boolean.toString(restrictedOptOut));

        // EU user, based on the device locale.
        analytics.setUserProperty("GDPRUser", Boolean.toString(isEuropeanEconomicAreaUser()));
    }

    public boolean isRestrictedStateUser() {
        // For example, a stored country "US" with region "CO" is true here, but isStateUser("CA")
        // is false.
        return isStateUser("CA", "CT", "VA", "CO");
    }

    /**
     * Region only counts when the country is exactly "US". Comparison is case-sensitive, and the
     * "-" fallback never matches a state code.
     */
    public boolean isStateUser(String... stateCodes) {
        String countryCode = getCountryCode();
        String region = getRegion();
        if ((countryCode != null) &&
                (region != null) &&
                countryCode.equals("US") &&
                Arrays.stream(stateCodes).anyMatch(s -> region.equals(s))) {
            return true;
        }
        return false;
    }

    public boolean isEuropeanEconomicAreaUser() {
        if (AndroidDebugConstants.EuropeUser) {
            return true;
        }

        // Falls back to the device locale.
        return localeInEuropeanEconomicArea;
    }


    /**
     * EuropeUser is checked before CaliforniaUser, so if both debug flags are on, this returns
     * "FR".
     */
    public String getCountryCode() {
        if (AndroidDebugConstants.EuropeUser) {
            return "FR";
        }
        if (AndroidDebugConstants.CaliforniaUser) {
            return "US";
        }

        String country = keyValueStore.getString(GeoLocationCountryCodeKey);
        if (country == null) {
            // A "-" placeholder is returned instead of null when nothing has been stored yet.
            country = "-";
        }
        return country;
    }

    /**
     * Uses the same debug precedence as getCountryCode, so the two getters always agree on which
     * override is active.
     */
    public String getRegion() {
        if (AndroidDebugConstants.EuropeUser) {
            return "IDF";
        }

        if (AndroidDebugConstants.CaliforniaUser) {
            return "CA";
        }

        String result = keyValueStore.getString(GeoLocationRegionKey);
        if (result == null) {
            result = "-";
        }
        return result;
    }

    /**
     * The setters below are named after the fields passed to requestInjection in the constructor.
     */
    public void setKeyValueStore(AppKeyValueStore keyValueStore) {
        this.keyValueStore = keyValueStore;
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setNetworkUtils(NetworkUtils networkUtils) {
        this.networkUtils = networkUtils;
    }
}
