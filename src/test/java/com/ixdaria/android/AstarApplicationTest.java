/*
 * Checks that starting the app under Robolectric registers every listed object with
 * DependencyInjector, and that AppConfig, pointed at the loopback server, takes a config served
 * after start. The server is shared through LoopbackServerTest, so the config path goes into its
 * response map only after the start-up download has already missed it.
 */
package com.ixdaria.android;

import com.ixdaria.android.config.AppConfig;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AstarApplicationTest extends LoopbackServer.LoopbackServerTest {

    @Test
    public void startRegistersTheBaseObjectsAndLoadsTheConfig() throws Exception {
        // TestAstarApplication extends AstarApplication, so this holds for the test application
        // too.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AstarApplication);
        for (String id : new String[] {"AndroidAppContext", "Application", "AssetManager", "ExceptionHandler",
                "NotificationCenter", "KeyValueStore", "TimeSource", "NetworkUtils", "ReachabilityChecker", "Analytics",
                "AppConfig", "ApiClient", "DebugDataHelper", "CrashReporter", "AssetHelper", "AssetLoader",
                "GeoLocationService", "GoogleApiClientManager", "BillingHelper", "GoogleFirebaseAnalytics",
                "MarqueeAlertManager", "NotificationBannerManager", "RevealMessageManager"}) {
            // The id is the failure message, so a missing registration names itself.
            assertNotNull(id, DependencyInjector.getObjectWithGlobalId(id));
        }

        // The start's own download found nothing (404); a served config.json is taken on refresh.
        AppConfig appConfig = (AppConfig) DependencyInjector.getObjectWithGlobalId("AppConfig");
        // Idles the main looper in steps until the first refresh has finished, whatever its
        // outcome.
        LoopbackServer.idleUntil(appConfig::isInitialRefreshCompleted);
        // With a 404, AppConfig stays uninitialized and answers with its default interval of 3600.
        assertFalse(appConfig.isInitialized());
        assertEquals(3600, appConfig.getInteger("AppConfigRefreshSeconds"));

        server.responses.put("/client-configs/production/spades/android/config.json", "{\"AppConfigRefreshSeconds\": 60, \"Greeting\": \"hi\"}");
        AtomicReference<Boolean> result = new AtomicReference<>();
        // The callback's value is the refresh result; the reference stays null until it arrives,
        // which is what the next line waits on.
        appConfig.refresh(result::set);
        LoopbackServer.idleUntil(() -> result.get() != null);
        assertTrue(result.get());
        assertEquals(60, appConfig.getInteger("AppConfigRefreshSeconds"));
        assertEquals("hi", appConfig.getString("Greeting"));
    }
}
