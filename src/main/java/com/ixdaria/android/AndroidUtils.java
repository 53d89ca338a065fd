/*
 * Static helpers that answer app and device questions from one application Context, which
 * setContext must store before any method that reads it. They derive the app's identity (version,
 * package-based group name, device and per-process ids), build client-config and static-content
 * URLs from the server base URL, read resources and convert between dp and pixels, snapshot
 * display and build details as JSON, and decide privacy and ad consent from services fetched
 * through DependencyInjector. Besides the Context, the shared state is the cached debug flag and
 * the lazily made app uuid. The main-thread helpers post Runnables onto the main Looper.
 */
package com.ixdaria.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.RoundedCorner;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.webkit.RenderProcessGoneDetail;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.android.api.ApiClient;
import com.ixdaria.android.api.ApiType;
import com.ixdaria.android.location.GeoLocationService;
import com.ixdaria.android.util.LayoutUtils;
import com.ixdaria.dependencies.DependencyInjector;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galroren.json.JsonObject;
import com.galroren.util.RandomUtil;
import com.galroren.util.Tuple;
import com.galroren.util.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class AndroidUtils {
    /**
     * The "ServerBaseUrl" system property sets the base URL of the app's servers (client configs,
     * support API); without it they are looked for on this machine.
     */
    private static final String ServerBaseUrlProperty = "ServerBaseUrl";
    private static final String DefaultServerBaseUrl = "http://127.0.0.1:8080";
    /**
     * Created on the first getAppUuid call and kept only in this static field, so each new process
     * gets a new value.
     */
    private static String AppUuid;
    private static final String BrokenDeviceUuid = "a25a41f9-0b4e-352b-927c-d72d7b8def93";

    /**
     * Store key whose value getDeviceUuid reads; when a value exists, it becomes the prefix of the
     * returned id.
     */
    @Deprecated
    public static final String DeviceUuidKey = "DeviceUuidKey";
    /**
     * Store key for a boolean opt-out flag; isRestrictedStateOptOutUser treats a missing entry as
     * false.
     */
    public static final String CCPAOptOutKey = "CCPAOptOutKey";

    /**
     * Null means not yet worked out. isDebugBuild fills it once the BuildConfig lookup succeeds
     * and leaves it null after a failure, so the lookup is tried again on the next call.
     */
    private static Boolean DebugBuild;

    /**
     * Set by setContext and read by most methods here; isDebugBuild alone checks it for null, and
     * returns false in that case.
     */
    private static Context CONTEXT;

    /**
     * Reads the manifest meta-data bundle of this package; any failure, including a missing
     * package, is rethrown unchecked.
     */
    public static Bundle getAppMetadata() {
        try {
            ApplicationInfo applicationInfo = CONTEXT.getPackageManager().getPackageInfo(CONTEXT.getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
            return applicationInfo.metaData;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public static String getAppVersion() {
        try {
            return CONTEXT.getPackageManager().getPackageInfo(CONTEXT.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Joins name and code with a spaced dash, e.g. versionName 2.3.0 and versionCode 45 give 2.3.0
     * - 45.
     */
    public static String getAppVersionLong() {
        return String.format("%s - %s", getAppVersion().toString(), Integer.toString(getAppVersionCode()));
    }

    public static String getResourceString(int stringId) {
        return CONTEXT.getResources().getString(stringId);
    }

    public static String getAppUniqueId() {
        return CONTEXT.getPackageName();
    }

    public static synchronized String getDeviceUuid() {
        // The store is looked up by the global id KeyValueStore on every call, so it must be
        // registered with DependencyInjector before this runs.
        AppKeyValueStore appKeyValueStore = (AppKeyValueStore) DependencyInjector.getObjectWithGlobalId("KeyValueStore");

        String deviceUuid = appKeyValueStore.getString(DeviceUuidKey);

        // without a stored uuid, the plain android_id is used
        if (deviceUuid == null) {
            return Settings.Secure.getString(CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if (deviceUuid == null) {
            deviceUuid = RandomUtil.randomUuid(new SecureRandom()).toString();

            appKeyValueStore.setString(DeviceUuidKey, deviceUuid);
        }

        // The stored value and the android_id are concatenated with no separator, so this result
        // always differs from the plain android_id returned when nothing is stored.
        return deviceUuid + Settings.Secure.getString(CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Synchronized so that two first callers cannot create different ids; every later call returns
     * the cached value.
     */
    public static synchronized String getAppUuid() {
        if (AppUuid == null) {
            AppUuid = RandomUtil.randomUuid(new SecureRandom()).toString();
        }

        return AppUuid;
    }

    /**
     * Uses Build.MODEL as the device reports it, falling back to Unknown when the platform gives
     * null.
     */
    public static String getDeviceType() {
        String deviceType;
        deviceType = Build.MODEL;

        if (deviceType == null) {
            deviceType = "Unknown";
        }

        return deviceType;
    }

    public static String getClientConfigUrl(String fileName) {
        return getClientConfigUrl("android", fileName);
    }

    public static String getClientConfigUrl(String platform, String fileName) {
        String configUrl;
        try {
            if (isDebugBuild()) {
                configUrl = String.format("%s/debug/%s/%s/%s/%s?appversion=%s", getClientConfigBaseUrl(),
                        AndroidUtils.getResourceString(R.string.debug_environment_name).toLowerCase(Locale.US), getAppGroupName(), platform, fileName, getAppVersion().toString());
            } else {
                String version = getAppVersion();

                if (version.contains("b")) {
                    configUrl = String.format("%s/beta/%s/%s/%s/%s?appversion=%s", getClientConfigBaseUrl(),
                            getAppGroupName(), version, platform, fileName, getAppVersion().toString());
                } else {
                    configUrl = String.format("%s/production/%s/%s/%s?appversion=%s", getClientConfigBaseUrl(),
                            getAppGroupName(), platform, fileName, getAppVersion().toString());
                }
            }
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }


        return configUrl;
    }

    /**
     * Reads the system property on each call, so changing it at run time affects every URL built
     * afterwards.
     */
    public static String getServerBaseUrl() {
        return System.getProperty(ServerBaseUrlProperty, DefaultServerBaseUrl);
    }

    public static String getClientConfigBaseUrl() {
        return getServerBaseUrl() + "/client-configs";
    }

    public static String getClientConfigUrl() {
        return getClientConfigUrl("config.json");
    }

    public static String getClientMenuMessageConfigUrl() {
        return getClientConfigUrl("menuScreenMessageData.json");
    }

    public static String getAppName() {
        return getResourceString(R.string.app_name);
    }

    /**
     * Returns the last dot-separated segment of the package name, e.g. com.example.cards gives
     * cards; a name without dots is returned whole.
     */
    public static String getAppGroupName() {
        String packageName = CONTEXT.getPackageName();

        String[] comps = packageName.split("\\.");

        return comps[comps.length - 1];
    }

    /**
     * Three known group names map to fixed display names. Any other name is returned with its
     * first letter upper-cased, e.g. rummy gives Rummy. A null argument throws.
     */
    public static String getAppDisplayNameForAppGroupName(final String appGroupName) {
        if (appGroupName.equals("euchre")) {
            return "Euchre 3D";
        } else if (appGroupName.equals("hearts")) {
            return "Hearts+";
        } else if (appGroupName.equals("spades")) {
            return "Spades+";
        }

        return StringUtils.capitalize(appGroupName);
    }

    public static String getOSVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * Fills a new DisplayMetrics from the default display of the window service.
     */
    public static DisplayMetrics getDisplayMetrics() {
        WindowManager windowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displayMetrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics;
    }

    /**
     * On API 30 and up, the size comes from the current window bounds; earlier versions use the
     * default display's pixel metrics. Both branches replace the initial 0 by 0 size.
     */
    public static Size getAppDisplaySizePx() {
        Size appDisplaySizePx = new Size(0, 0);

        WindowManager windowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            /* API R+ */
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            /* The bounds of the window's visible area (including the insets) */
            Rect bounds = windowMetrics.getBounds();
            appDisplaySizePx = new Size(bounds.width(), bounds.height());
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            appDisplaySizePx = new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        return appDisplaySizePx;
    }

    /**
     * Builds a JSON snapshot with three keys: display (size, insets, corners, density, size
     * class), build (Build fields), and globalInsets, which is the LayoutUtils insets as a short
     * rectangle string. Which display keys appear depends on the API level, so readers must treat
     * them as optional.
     */
    public static JsonObject getDeviceInfo() {
        JsonObject deviceInfo = new JsonObject();

        // device build information
        deviceInfo.put("brand", android.os.Build.BRAND);
        deviceInfo.put("model", android.os.Build.MODEL);
        deviceInfo.put("manufacturer", android.os.Build.MANUFACTURER);
        deviceInfo.put("osVersion", android.os.Build.VERSION.RELEASE);
        deviceInfo.put("apiLevel", android.os.Build.VERSION.SDK_INT);
        deviceInfo.put("hardware", android.os.Build.HARDWARE);
        deviceInfo.put("board", android.os.Build.BOARD);
        deviceInfo.put("product", android.os.Build.PRODUCT);
        deviceInfo.put("device", android.os.Build.DEVICE);

        JsonObject displayInfo = new JsonObject();

        WindowManager windowManager = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();

            Rect bounds = metrics.getBounds(); /* API-level-30 */

            // apiType names the source of width and height, WindowMetrics bounds or DisplayMetrics
            // pixels, so readers know which branch filled them.
            displayInfo.put("apiType", "WindowMetrics");
            displayInfo.put("width", bounds.width());
            displayInfo.put("height", bounds.height());
            displayInfo.put("systemBars", metrics.getWindowInsets().getInsets(WindowInsets.Type.systemBars()).toString());
            displayInfo.put("displayCutout", metrics.getWindowInsets().getInsets(WindowInsets.Type.displayCutout()).toString());

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                JsonObject roundedCorners = new JsonObject();

                // Corner positions, in the same order as cornerStrings
                final List<Integer> corners = Arrays.asList(
                        RoundedCorner.POSITION_TOP_LEFT,
                        RoundedCorner.POSITION_TOP_RIGHT,
                        RoundedCorner.POSITION_BOTTOM_RIGHT,
                        RoundedCorner.POSITION_BOTTOM_LEFT
                );

                final List<String> cornerStrings = Arrays.asList("TL", "TR", "BR", "BL");

                for (int i = 0; i < corners.size(); i = i + 1) {
                    int corner = corners.get(i);
                    String cornerString = cornerStrings.get(i);

                    RoundedCorner cornerDetail = metrics.getWindowInsets().getRoundedCorner(corner);

                    // Corners without a rounded shape are left out rather than written as zero.
                    if (cornerDetail != null) {
                        roundedCorners.put(cornerString, cornerDetail.getRadius());
                    }
                }

                displayInfo.put("roundedCorners", roundedCorners);
            } else {
                displayInfo.put("roundedCorners", "Unavailable(API < R)");
            }

            // Density is added here only on API 34 and up, where WindowMetrics offers it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                displayInfo.put("density", metrics.getDensity());
            }
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            displayInfo.put("apiType", "DisplayMetrics");
            displayInfo.put("width", displayMetrics.widthPixels);
            displayInfo.put("height", displayMetrics.heightPixels);
            displayInfo.put("density", displayMetrics.density);
            displayInfo.put("dpi", displayMetrics.densityDpi);
        }

        // Only the size bits of screenLayout are compared; an undefined or unknown size adds no
        // sizeCategory key.
        switch (CONTEXT.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                displayInfo.put("sizeCategory", "small");
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                displayInfo.put("sizeCategory", "normal");
                break;

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                displayInfo.put("sizeCategory", "large");
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                displayInfo.put("sizeCategory", "xlarge");
                break;
        }

        Rect insets = LayoutUtils.getInsets();

        JsonObject payload = new JsonObject();

        payload.put("display", displayInfo);
        payload.put("build", deviceInfo);
        payload.put("globalInsets", insets.toShortString());

        return payload;
    }

    public static ActivityManager getActivityManager() {
        return (ActivityManager) CONTEXT.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Decodes the bounds only, so no pixel memory is allocated; the tuple holds the width first,
     * then the height.
     */
    public static Tuple<Integer, Integer> getImageResourceSize(int resourceId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(CONTEXT.getResources(), resourceId, options);

        int height = options.outHeight;
        int width = options.outWidth;

        return new Tuple<>(width, height);
    }

    /**
     * Builds a getStaticContent URL on the Support API base, sending the request type along with
     * app and device identity. Because it calls getDeviceUuid, it also needs the KeyValueStore to
     * be registered.
     */
    public static String getContentUrl(String requestType) {
        final ApiClient apiClient = (ApiClient) DependencyInjector.getObjectWithGlobalId("ApiClient");

        HashMap<String, String> parameters = new HashMap<String, String>();

        parameters.put("requestType", requestType);
        parameters.put("appPlatform", "android");
        parameters.put("appGroupName", AndroidUtils.getAppGroupName());
        parameters.put("appUniqueId", AndroidUtils.getAppUniqueId());
        parameters.put("appVersion", AndroidUtils.getAppVersion().toString());
        parameters.put("deviceUniqueId", AndroidUtils.getDeviceUuid());

        String urlParameters = UrlUtil.buildParameterString(parameters);

        return String.format("%s/getStaticContent?%s", apiClient.getApiBaseUrl(ApiType.Support), urlParameters);
    }

    public static String getHelpContentUrl() {
        return getContentUrl("help2");
    }

    /**
     * Buckets a value by integer division, and the upper number is the next group's start. For
     * example, 137 with groupSize 50 gives 100-150, and 150 gives 150-200. Division truncates
     * toward zero, so -7 with 10 gives 0-10, and a groupSize of zero throws ArithmeticException.
     */
    public static String groupingForValue(long value, int groupSize) {
        long groupStart = (value / ((long) groupSize)) * ((long) groupSize);

        return String.format(Locale.US, "%d-%d", groupStart, groupStart + groupSize);
    }

    /**
     * Encodes the whole bitmap as PNG in memory and returns the bytes.
     */
    public static byte[] bitmapToByteArray(final Bitmap bitmap) {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // NB: PNG is lossless, so quality is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        return stream.toByteArray();
    }

    public static int getAppVersionCode() {
        try {
            return CONTEXT.getPackageManager().getPackageInfo(CONTEXT.getPackageName(), 0).versionCode;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Scales each 0..1 channel by 255 and truncates, e.g. 0.5 becomes 127 and 1.0 becomes 255.
     */
    public static int colorFromNormalizedArgb(double a, double r, double g, double b) {
        return Color.argb((int) (a * 255.0), (int) (r * 255.0), (int) (g * 255.0), (int) (b * 255.0));
    }

    /**
     * Convenience function for ContextCompat.getColor. Using the general context as argument.
     *
     * @param colorResourceId A resource ID for the color to be obtained.
     * @return The color associated with the resource ID.
     */
    public static int colorResource(int colorResourceId) {
        return ContextCompat.getColor(CONTEXT, colorResourceId);
    }

    public static int intResource(int intResourceId) {
        return CONTEXT.getResources().getInteger(intResourceId);
    }

    public static boolean boolResource(int boolResourceId) {
        return CONTEXT.getResources().getBoolean(boolResourceId);
    }

    public static int dimenResourceInPixels(int dimenResourceId) {
        return CONTEXT.getResources().getDimensionPixelSize(dimenResourceId);
    }

    public static int dimenResourceDp(int dimenResourceId) {
        // Converts the pixel size back to dp and rounds it, e.g. 45 px at density 3.0 gives 15.
        return Math.round(dimenResourceInPixels(dimenResourceId) / getDisplayMetrics().density);
    }

    public static float floatResource(int floatResourceId) {
        return CONTEXT.getResources().getFloat(floatResourceId);
    }

    /**
     * This method converts density independent pixels to device specific pixels.
     *
     * @param dp Density independent pixels value.
     * @return A float value to represent the pixels equivalent to the dp value.
     */
    public static float convertDpToPixel(double dp) {
        // The scale factor is densityDpi over the 160 dpi baseline, e.g. 10 dp at 480 dpi gives 30
        // px.
        return (float) (dp * (CONTEXT.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * This method converts device pixels to density independent pixels.
     *
     * @param px Pixels value.
     * @return A float value to represent px equivalent to dp depending on the density.
     */
    public static float convertPixelsToDp(float px) {
        // Divides by the same factor as convertDpToPixel, e.g. 30 px at 480 dpi gives 10 dp.
        return px / (CONTEXT.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * @return A float value to represent the display metrics aspect ratio.
     */
    public static float aspectRatio() {
        // Width over height, so a portrait screen of 1080 by 2400 gives 0.45.
        return (float) getDisplayMetrics().widthPixels / getDisplayMetrics().heightPixels;
    }

    public static Context getApplicationContext() {
        return CONTEXT;
    }

    public static void setContext(Context context) {
        CONTEXT = context;
    }

    /**
     * Unlike isGooglePlayServicesAvailable, this also counts an installed but outdated services
     * package as supported.
     */
    public static boolean isGooglePlayServicesSupported() {
        final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(CONTEXT);
        return result == ConnectionResult.SUCCESS || result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

    /**
     * Reads the static DEBUG field of <package>.BuildConfig by reflection and caches the result. A
     * null field value counts as debug. Without a context, or when the class or field cannot be
     * read, the answer is false.
     */
    public static boolean isDebugBuild() {
        if (CONTEXT == null) {
            return false;
        }

        if (DebugBuild == null) {
            try {
                Class<?> clazz = Class.forName(CONTEXT.getPackageName() + ".BuildConfig");

                Field field = clazz.getField("DEBUG");
                Boolean isDebug = (Boolean) field.get(null);

                if (isDebug == null) {
                    isDebug = true;
                }

                DebugBuild = isDebug;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return DebugBuild != null && DebugBuild;
    }

    public static boolean isGooglePlayServicesAvailable() {
        final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(CONTEXT);

        return result == ConnectionResult.SUCCESS;
    }

    public static boolean isUserInEEA() {
        // The service is looked up by class on each call; EEA status alone decides isGDPRUser.
        GeoLocationService geoLocationService = DependencyInjector.getObjectWithClass(GeoLocationService.class);

        return geoLocationService.isEuropeanEconomicAreaUser();
    }

    public static boolean isGDPRUser() {
        return isUserInEEA();
    }

    public static boolean isRestrictedStateOptOutUser() {
        GeoLocationService geoLocationService = DependencyInjector.getObjectWithClass(GeoLocationService.class);
        AppKeyValueStore appKeyValueStore = (AppKeyValueStore) DependencyInjector.getObjectWithGlobalId("KeyValueStore");

        // True only when the geo service reports a restricted-state user and the stored opt-out
        // flag is set.
        return geoLocationService.isRestrictedStateUser() && appKeyValueStore.getBoolean(AndroidUtils.CCPAOptOutKey, false);
    }

    public static boolean allowsPersonalizedAds() {
        // Personalized ads are refused for every EEA user and for restricted-state users who opted
        // out; everyone else allows them.
        return !(isGDPRUser() || isRestrictedStateOptOutUser());
    }

    public static boolean isRunningOnEmulator() {
        // A heuristic match on build strings, checked in order: the fingerprint, model and
        // manufacturer group returns at once, then brand and device both starting with generic,
        // then the product name.
        boolean result = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion");
        if (result)
            return true;
        result |= (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        if (result)
            return true;
        result |= "google_sdk".equals(Build.PRODUCT);
        return result;
    }

    public static boolean isPackageInstalled(final String packageName) {
        PackageManager packageManager = CONTEXT.getPackageManager();

        // A case-insensitive linear scan over the installed applications that the platform reports
        // to this app.
        for (ApplicationInfo packageInfo : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }

        return false;
    }

    public static void runOnMainLooperAfterDelay(final Runnable task, final float delay) {
        // Run some code on the main thread
        Handler handler = new Handler(Looper.getMainLooper());

        // The delay is in seconds and is truncated to milliseconds, e.g. 0.25 gives 250 ms; zero
        // still queues the task behind work already posted to the main thread.
        handler.postDelayed(task, ((long) (delay * 1000.0f)));
    }

    public static void runOnMainLooper(final Runnable task) {
        // Run some code on the main thread
        Handler handler = new Handler(Looper.getMainLooper());

        // Always posts, even when called on the main thread, so the task runs on a later loop turn
        // and never inline.
        handler.post(task);
    }

    public static void trackAnalyticsForOnRenderProcessGone(final String webViewName, final RenderProcessGoneDetail renderProcessGoneDetail) {
        // Logs an analytics event with the WebView name, whether the renderer crashed and its
        // priority at exit, then records a non-fatal exception in Crashlytics that carries the
        // same name.
        final Analytics analytics = (Analytics) DependencyInjector.getObjectWithGlobalId("Analytics");

        analytics.trackEvent("OnRenderProcessGone", new HashMap<String, Object>() {{
            put("WebViewName", webViewName);
            put("RendererDidCrash", renderProcessGoneDetail.didCrash());
            put("RendererPriority", renderProcessGoneDetail.rendererPriorityAtExit());
        }});

        FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Render Process Gone for WebView: " + webViewName));
    }

    /**
     * Maps a fraction to a colour on a six-stop red-to-violet gradient by linearly interpolating
     * each ARGB channel between the two nearest stops. For example, 0.5 scales to 2.5, so index 2
     * (yellow) blends halfway into index 3 (green), giving red 127, green 255 and blue 0.
     */
    @ColorInt
    public static int rainbowColor(float fraction) {
        // Clamp fraction to [0, 1]
        fraction = Math.max(0, Math.min(1, fraction));

        // Rainbow colors, red to violet
        int[] colors = new int[]{
                0xFFFF0000, // Red
                0xFFFFA500, // Orange
                0xFFFFFF00, // Yellow
                0xFF00FF00, // Green
                0xFF0000FF, // Blue
                0xFFFF00FF  // Violet
        };

        // Determine segment
        float scaled = fraction * (colors.length - 1);
        int index = (int) Math.floor(scaled);
        float localFraction = scaled - index;

        int color1 = colors[index];
        // Clamping keeps index within 0..5. At 1.0, scaled is 5, so the min makes both stops
        // violet and localFraction is 0.
        int color2 = colors[Math.min(index + 1, colors.length - 1)];

        // Interpolate between color1 and color2
        int a1 = Color.alpha(color1);
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);

        int a2 = Color.alpha(color2);
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);

        int a = (int) (a1 + (a2 - a1) * localFraction);
        int r = (int) (r1 + (r2 - r1) * localFraction);
        int g = (int) (g1 + (g2 - g1) * localFraction);
        int b = (int) (b1 + (b2 - b1) * localFraction);

        return Color.argb(a, r, g, b);
    }

    public static boolean isCrashlyticsActive() {
        return true;
    }
}
