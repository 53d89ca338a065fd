/*
 * Checks the Android base jobs through objects the application's start registered: the
 * preference-backed key-value store, analytics logging, geolocation, crash reporting, marquee
 * alerts and notification banners, URL intents and billing. Config and support calls go to
 * LoopbackServer, whose canned responses and recorded posts the tests set and read. Helpers wait
 * on the main looper or on server-side progress before asserting. The config fetch is answered
 * with an empty object for the whole class, so the defaults hold.
 */
package com.ixdaria.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ixdaria.android.billing.BillingHelper;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.android.google.AstarMessagingService;
import com.ixdaria.android.location.GeoLocationService;
import com.ixdaria.android.ui.marqueealert.MarqueeAlertManager;
import com.ixdaria.android.ui.notificationbanner.NotificationBanner;
import com.ixdaria.android.ui.notificationbanner.NotificationBannerManager;
import com.ixdaria.android.view.AstarActivity;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.ixdaria.notification.NotificationObserver;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the Android base, through the objects that the application's start made.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidBaseJobsTest extends LoopbackServer.LoopbackServerTest {

    @BeforeClass
    public static void answerTheConfig() {
        // Set once for the class; every test that refreshes the config gets the empty object and
        // the defaults.
        server.responses.put("/client-configs/production/spades/android/config.json", "{}");
    }

    private static <T> T get(String id) {
        // Unchecked: the assignment's type decides T.
        return (T) DependencyInjector.getObjectWithGlobalId(id);
    }

    private static List<Notification> observe(String name) {
        List<Notification> posted = new ArrayList<>();
        NotificationCenter notificationCenter = get("NotificationCenter");
        notificationCenter.addObserver(new NotificationObserver() {
            public void notificationPosted(Notification notification) {
                posted.add(notification);
            }
        }, name);
        return posted;
    }

    private static String message(AstarActivity activity, int id) {
        TextView textView = activity.findViewById(id);
        // Null when the view is absent, as after a banner is dismissed, so wait conditions can
        // test for it.
        return textView == null ? null : textView.getText().toString();
    }

    /** Runs main looper tasks one at a time (animation frames included) until the condition holds. */
    private static void runUntil(BooleanSupplier condition) {
        // The 10000-task cap ends the loop if the condition never holds; the following assertions
        // then report it.
        for (int i = 0; i < 10000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void keyValueStoreKeepsValuesInTheDefaultPreferences() {
        AppKeyValueStore store = get("KeyValueStore");
        // Missing keys give null, 0 or the supplied default.
        assertNull(store.getString("Missing"));
        assertEquals(0, store.getInt("Missing"));
        assertTrue(store.getBoolean("Missing", true));

        store.setString("Name", "North");
        // The map is read back as Number values, so the reads compare through intValue and
        // doubleValue rather than boxed types.
        store.setObject("Stats", Map.of("Wins", 3, "Ratio", 0.5));
        // Values land in the default SharedPreferences, readable without the store.
        assertEquals("North", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("Name", null));
        Map<String, Number> stats = store.getObject("Stats");
        assertEquals(3, stats.get("Wins").intValue());
        assertEquals(0.5, stats.get("Ratio").doubleValue(), 0);

        store.removeKey("Name");
        assertNull(store.getString("Name"));
    }

    @Test
    public void analyticsEventsAreLogged() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Stderr is captured because the analytics event is checked in it; finally restores it
        // even when the call throws.
        System.setErr(new PrintStream(log, true));
        try {
            // A message with an empty data map is the case the service tracks as
            // MessageWithoutData.
            Robolectric.setupService(AstarMessagingService.class).onMessageReceived(new RemoteMessage(new HashMap<>()));
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Analytics.TrackEvent: name=AstarMessagingService/MessageWithoutData"));
    }

    @Test
    public void geoLocationTakesTheCountryFromTheServedJson() throws Exception {
        server.responses.put("/support/getGeoLocation", "{\"countryCode\": \"US\", \"region\": \"CA\"}");
        GeoLocationService geoLocationService = get("GeoLocationService");
        // A dash stands for the country before any lookup.
        assertEquals("-", geoLocationService.getCountryCode());

        ((AppConfig) get("AppConfig")).refresh();
        LoopbackServer.idleUntil(() -> geoLocationService.getCountryCode().equals("US"));
        assertEquals("US", geoLocationService.getCountryCode());
        assertTrue(geoLocationService.isStateUser("CA"));
        // Region CA counts both as a state user and as a restricted one.
        assertTrue(geoLocationService.isRestrictedStateUser());
    }

    @Test
    public void aStoredCrashIsSentOnTheNextConfigUpdate() throws Exception {
        // Calls the installed default handler directly, which records a CrashDate in the store.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        AppKeyValueStore store = get("KeyValueStore");
        assertNotNull(store.getString("CrashDate"));

        ((AppConfig) get("AppConfig")).refresh();
        // The next refresh posts the stored crash to /support/log and clears the date.
        LoopbackServer.idleUntil(() -> !server.posts.isEmpty());
        String post = server.posts.get(0);
        assertTrue(post, post.startsWith("/support/log {") && post.contains("CrashReport") && post.contains("boom"));
        assertNull(store.getString("CrashDate"));
    }

    @Test
    public void marqueeAlertsAndBannersShowOneAfterAnother() throws Exception {
        // setup runs the activity through resume, which registers it as CurrentActivity.
        ActivityController<AstarActivity> controller = Robolectric.buildActivity(AstarActivity.class).setup();
        AstarActivity activity = controller.get();
        assertSame(activity, get("CurrentActivity"));
        DependencyInjector.registerObject(activity, "MainActivity");

        MarqueeAlertManager marqueeAlertManager = get("MarqueeAlertManager");
        // Two alerts queue and the first shows before the second, while the banner shows alongside
        // it.
        marqueeAlertManager.showMessage("Spades broken", null);
        marqueeAlertManager.showMessage("Nil made", null);
        ((NotificationBannerManager) get("NotificationBannerManager")).showNotificationBanner(new NotificationBanner("Friend online"));
        runUntil(() -> message(activity, R.id.textViewMessage) != null && message(activity, R.id.notificationBannerText) != null);
        assertEquals("Spades broken", message(activity, R.id.textViewMessage));
        assertEquals("Friend online", message(activity, R.id.notificationBannerText));
        // Running tasks through the animation frames brings up the second alert, by which point
        // the banner has been removed.
        runUntil(() -> "Nil made".equals(message(activity, R.id.textViewMessage)));
        assertEquals("Nil made", message(activity, R.id.textViewMessage));
        assertNull(activity.findViewById(R.id.notificationBannerText));

        // Pausing clears the CurrentActivity registration.
        controller.pause();
        assertNull(get("CurrentActivity"));
    }

    @Test
    public void aViewIntentReachesAppDidOpenUrlNotification() {
        List<Notification> posted = observe("AppDidOpenURLNotification");
        Uri uri = Uri.parse("spades://table/42");
        // The handler activity starts a relaunch intent, which shadowOf then reads.
        Robolectric.buildActivity(AstarURLHandlerActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        ActivityController<AstarURLHandlerInTaskActivity> inTask = Robolectric.buildActivity(AstarURLHandlerInTaskActivity.class, relaunch);
        // Not the task root, so on create the in-task handler posts the URL notification.
        shadowOf(inTask.get()).setIsTaskRoot(false);
        inTask.create();

        assertEquals(1, posted.size());
        // The posted notification carries the same Uri under AppDidOpenURLUserInfoKey.
        assertEquals(uri, posted.get(0).getUserInfoKey("AppDidOpenURLUserInfoKey"));
    }

    @Test
    public void billingHelperConnectsAndFindsNoPurchase() throws Exception {
        List<Notification> posted = observe(BillingHelper.PurchasesDidUpdateNotification);
        BillingHelper billingHelper = get("BillingHelper");
        // Connecting posts the first PurchasesDidUpdate notification, here with an empty purchase
        // list.
        LoopbackServer.idleUntil(() -> !posted.isEmpty());
        assertTrue(billingHelper.isBillingAvailable());
        assertEquals(List.of(), posted.get(0).getUserInfoKey(BillingHelper.PurchasesKey));

        AtomicReference<Boolean> hasPurchase = new AtomicReference<>();
        billingHelper.hasPurchase("remove_ads", (sku, result) -> hasPurchase.set(result));
        LoopbackServer.idleUntil(() -> hasPurchase.get() != null);
        // No remove_ads purchase exists before any buy.
        assertFalse(hasPurchase.get());
    }
}
