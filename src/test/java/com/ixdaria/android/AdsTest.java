/*
 * Runs the ad and purchase flows against objects the application's start registered with
 * DependencyInjector, with LoopbackServer answering config and account calls and StandInStore
 * delivering purchases. Helpers post game notifications carrying a full table of players, record
 * posted notifications, and advance Robolectric's main looper. Host registers an activity, itself
 * as the ad delegate, and a tray container before the ad code looks them up. Most tests start the
 * ad SDKs after the config fetch, then drive banners, interstitials and purchases through
 * notifications and controller calls, and check the views, the delegate calls and the stored
 * flags.
 */
package com.ixdaria.android;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.applovin.mediation.ads.MaxAdView;
import com.ixdaria.android.ads.AdManagementUtil;
import com.ixdaria.android.ads.BannerAdConfiguration;
import com.ixdaria.android.ads.BannerAdDelegate;
import com.ixdaria.android.ads.FullscreenAdDelegate;
import com.ixdaria.android.ads.controllers.BannerAdController;
import com.ixdaria.android.ads.controllers.FullscreenAdController;
import com.ixdaria.android.ads.view.ShowAdActivity;
import com.ixdaria.android.billing.BillingHelper;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.android.view.AstarActivity;
import com.ixdaria.accountclient.TokenService;
import com.ixdaria.cardgame.ui.ads.AdHelper;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.spades.SpadesGame;
import com.ixdaria.cardgame.spades.SpadesGameOptions;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.games.state.PlayerPosition;
import com.ixdaria.multiplayer.ui.TokenPurchaseManager;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.ixdaria.notification.NotificationObserver;
import com.google.android.gms.ads.AdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ads and the purchases that remove them, through the objects the application's start made and
 * a plain activity hosting the ad tray, which posts the game's notifications as the game lifecycle
 * will.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends LoopbackServer.LoopbackServerTest {

    /**
     * Unchecked cast: the caller's declared type decides T, so a wrong id or type fails only at
     * the assignment.
     */
    private static <T> T get(String id) {
        return (T) DependencyInjector.getObjectWithGlobalId(id);
    }

    /** Posted as a new game's: the app's observers of the game notifications read the game. */
    private static void post(String name) {
        // One player per PlayerPosition value, each set to its position, so the posted SpadesGame
        // has every seat filled.
        List<Player> players = new ArrayList<>();
        for (PlayerPosition position : PlayerPosition.values()) {
            players.add(new Player());
            players.get(players.size() - 1).setPosition(position);
        }
        ((NotificationCenter) get("NotificationCenter")).postNotification(name, new SpadesGame(players, new SpadesGameOptions()), null);
    }

    private static List<Notification> observe(String name) {
        // The list fills as notifications arrive, so callers poll it after idling the looper.
        List<Notification> posted = new ArrayList<>();
        ((NotificationCenter) get("NotificationCenter")).addObserver(new NotificationObserver() {
            public void notificationPosted(Notification notification) {
                posted.add(notification);
            }
        }, name);
        return posted;
    }

    private static void idle() {
        // Advances the main looper's clock one second, running the tasks posted or delayed within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void loadConfig(String json) throws InterruptedException {
        // Served for the next fetch; replacing the entry changes what the following refresh gets.
        server.responses.put("/client-configs/production/spades/android/config.json", json);
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        ((AppConfig) get("AppConfig")).refresh(loaded::set);
        // Waits for the refresh callback whatever its Boolean value, so a failed load also ends
        // the wait.
        LoopbackServer.idleUntil(() -> loaded.get() != null);
    }

    /** As MainActivity's creation does; the SDKs start on the start's config download (none is served: the defaults hold). */
    private static void startAdSdks() throws InterruptedException {
        // Observed before starting, so the initialization notification cannot be missed.
        List<Notification> started = observe("AdSDKsDidInitializeNotification");
        AdManagementUtil.initializeAdSdks();
        LoopbackServer.idleUntil(() -> !started.isEmpty());
        // The extra idle runs main-looper tasks still queued once the notification arrives.
        idle();
    }

    /** A plain activity with the ad tray, under the ids MainActivity registers; it records the ad delegate calls. */
    static class Host implements BannerAdDelegate, FullscreenAdDelegate {
        final List<String> calls = new ArrayList<>();
        final ActivityController<AstarActivity> controller = Robolectric.buildActivity(AstarActivity.class);
        final FrameLayout tray;

        Host() {
            // Registered before setup, so anything created with the activity can already find
            // these ids; the tray follows once the content view exists.
            DependencyInjector.registerObject(controller.get(), "BannerAdActivity");
            DependencyInjector.registerObject(controller.get(), "FullscreenAdActivity");
            DependencyInjector.registerObject(this, "BannerAdDelegate");
            DependencyInjector.registerObject(this, "FullscreenAdDelegate");
            controller.setup();
            tray = new FrameLayout(controller.get());
            controller.get().setContentView(tray);
            DependencyInjector.registerObject(tray, "BannerAdTrayContainer");
        }

        /** The banner's view in the tray's container, over the tray image. */
        View adView() {
            return ((ViewGroup) tray.getChildAt(0)).getChildAt(1);
        }

        public void bannerAdDidDisplay() { calls.add("bannerAdDidDisplay"); }
        public void bannerAdWillBecomeActive() { calls.add("bannerAdWillBecomeActive"); }
        public void bannerAdFinished() { calls.add("bannerAdFinished"); }
        public void fullscreenAdWillShow() { calls.add("fullscreenAdWillShow"); }
        public void fullscreenAdWasDismissed() { calls.add("fullscreenAdWasDismissed"); }
    }

    @Test
    public void adSdksStartOnceTheConfigHasLoaded() throws Exception {
        // Kept to show that the SDK start replaces the registered configuration.
        Object earlierConfiguration = get("BannerAdConfiguration");
        List<Notification> started = observe("AdSDKsDidInitializeNotification");
        AdManagementUtil.initializeAdSdks();
        // Nothing is posted synchronously: the start waits for the config download.
        assertTrue(started.isEmpty());

        LoopbackServer.idleUntil(() -> !started.isEmpty());
        assertEquals(1, started.size());
        assertNotSame(earlierConfiguration, get("BannerAdConfiguration"));

        loadConfig("{}");
        // A second initialization after another config load posts nothing new.
        AdManagementUtil.initializeAdSdks();
        assertEquals(1, started.size());
    }

    @Test
    public void theBannerShowsInTheTrayDuringGameplay() throws Exception {
        Host host = new Host();
        startAdSdks();

        post("GameplayDidStart");
        idle();
        // The tray's first child is the ad container the controller added.
        ViewGroup adContainer = (ViewGroup) host.tray.getChildAt(0);
        TextView adView = (TextView) host.adView();
        assertTrue(adView instanceof MaxAdView);
        // Fully opaque once gameplay starts.
        assertEquals(1, adContainer.getAlpha(), 0);
        assertEquals("MAX ad", adView.getText().toString());

        // Activity pause and resume reach the banner view, as its text shows.
        host.controller.pause();
        assertEquals("MAX ad (paused)", adView.getText().toString());
        host.controller.resume();
        assertEquals("MAX ad", adView.getText().toString());

        post("GameplayDidPause");
        idle();
        // A gameplay pause hides the container and pauses the banner too.
        assertEquals(View.GONE, adContainer.getVisibility());
        assertEquals("MAX ad (paused)", adView.getText().toString());

        // Ads removed: MainActivity.adsWereRemoved's calls
        BannerAdController bannerAdController = get("BannerAdController");
        // After shutdown the tray is emptied and the banner view is detached.
        bannerAdController.hideBannerAd(true, null);
        bannerAdController.shutdown();
        idle();
        assertEquals(0, host.tray.getChildCount());
        assertNull(adView.getParent());
    }

    @Test
    public void theConfiguredProviderServesTheBanner() throws Exception {
        Host host = new Host();
        DependencyInjector.registerObject(new BannerAdConfiguration());
        String[] providers = {"admob", "levelplay", "max"};
        Class<?>[] views = {AdView.class, LevelPlayBannerAdView.class, MaxAdView.class};
        for (int i = 0; i < providers.length; i++) {
            // Each pass serves a config naming one provider, then checks that the view class
            // matches it.
            loadConfig("{\"AdProvider\": \"" + providers[i] + "\"}");
            BannerAdController bannerAdController = new BannerAdController();
            bannerAdController.showBannerAd();
            idle();
            assertSame(providers[i], views[i], host.adView().getClass());
            assertTrue(((TextView) host.adView()).getText().length() > 0);
            // Shut down before the next pass builds a new controller for the next provider.
            bannerAdController.shutdown();
        }
    }

    @Test
    public void interstitialsShowBetweenGames() throws Exception {
        Host host = new Host();
        FullscreenAdController fullscreenAdController = get("FullscreenAdController");
        startAdSdks();

        post("GameDidStartNotification");
        idle();
        // The first game start after the SDK start shows no interstitial.
        assertEquals(List.of(), host.calls);

        // A multiplayer table's next game
        post("GameDidEndNotification");
        post("GameDidStartNotification");
        idle();
        // Each interstitial shown adds two delegate calls, will-show then dismissed.
        assertEquals(List.of("fullscreenAdWillShow", "fullscreenAdWasDismissed"), host.calls);

        // A single-player game ends for the menu (showMenu cancels), and the next one starts from
        // it; the ad was requested again after the dismissal.
        post("GameDidEndNotification");
        fullscreenAdController.cancelFullscreenAd();
        post("GameDidStartNotification");
        idle();
        // Four calls: this start showed one more ad despite the cancel.
        assertEquals(4, host.calls.size());

        // The menu shown before a start's show is made drops that show; the next start makes it.
        post("GameDidEndNotification");
        post("GameDidStartNotification");
        fullscreenAdController.cancelFullscreenAd();
        idle();
        // Still four calls here, then six once the next start shows the held ad.
        assertEquals(4, host.calls.size());
        post("GameDidStartNotification");
        idle();
        assertEquals(6, host.calls.size());

        // A load the SDK reports failed is asked for again at a game's end, for the next start.
        fullscreenAdController.onFullscreenAdFailedToLoad();
        post("GameDidEndNotification");
        idle();
        post("GameDidStartNotification");
        idle();
        // Eight calls means the new request made at the game's end was ready by the following
        // start.
        assertEquals(8, host.calls.size());
    }

    @Test
    public void aRemoveAdsPurchaseDeactivatesAdvertising() throws Exception {
        Host host = new Host();
        AdHelper adHelper = get("AdHelper");
        startAdSdks();
        BillingHelper billingHelper = get("BillingHelper");
        assertTrue(adHelper.isAdvertisingActive());

        List<Notification> deactivated = observe("AdsWereDeactivated");
        // StandInStore delivers a purchased remove_ads item to the billing client the helper
        // holds.
        StandInStore.buy(billingHelper.getBillingClient(), new Purchase(List.of("remove_ads"), Purchase.PurchaseState.PURCHASED, "remove-ads-token"));
        idle();
        assertFalse(adHelper.isAdvertisingActive());
        // The removal is persisted under AdvertisingRemovedKey and announced once.
        assertTrue(((AppKeyValueStore) get("KeyValueStore")).getBoolean(AdHelper.AdvertisingRemovedKey));
        assertEquals(1, deactivated.size());

        post("GameDidEndNotification");
        post("GameDidStartNotification");
        idle();
        // With advertising off, a game's end and start bring no interstitial.
        assertEquals(List.of(), host.calls);
    }

    @Test
    public void aTokenPurchaseGoesToTheTokenServiceAndIsConsumed() throws Exception {
        // The account server answers the purchase completion with 15 available tokens.
        server.responses.put("/account/completeTokenPurchase", "{\"success\": true, \"availableTokens\": 15, \"unlimitedTokens\": false}");
        // The config lists tokens_10 among the token product ids.
        loadConfig("{\"TokenAndroidProductIds\": [\"tokens_10\"]}");
        // The manager is created and its reference dropped; the test relies on what its
        // construction sets up.
        new TokenPurchaseManager();
        BillingHelper billingHelper = get("BillingHelper");
        // Purchases need a connected billing client first.
        LoopbackServer.idleUntil(billingHelper::isBillingAvailable);

        StandInStore.buy(billingHelper.getBillingClient(), new Purchase(List.of("tokens_10"), Purchase.PurchaseState.PURCHASED, "tokens-token"));
        TokenService tokenService = get("TokenService");
        LoopbackServer.idleUntil(tokenService::isTokensLoaded);
        // The balance is the one the server returned.
        assertEquals(15, tokenService.getServerTokenData().getAvailableTokens());

        AtomicReference<Boolean> stillOwned = new AtomicReference<>();
        billingHelper.hasPurchase("tokens_10", (sku, owned) -> stillOwned.set(owned));
        LoopbackServer.idleUntil(() -> stillOwned.get() != null);
        // The purchase was consumed, so tokens_10 is no longer reported as owned.
        assertFalse(stillOwned.get());
    }

    @Test
    public void adsStayOffWhileRemovedOrTemporarilyRemoved() {
        AppKeyValueStore store = get("KeyValueStore");
        // A temporary removal ending a minute from now.
        store.setLong(AdHelper.TemporaryRemoveAdsEndDateKey, System.currentTimeMillis() + 60_000);
        // Cleared first, so the null after construction shows that AdHelper made no controller
        // while ads are off.
        DependencyInjector.registerObject(null, "FullscreenAdController");
        AdHelper adHelper = new AdHelper();
        assertFalse(adHelper.isAdvertisingActive());
        assertNull(get("FullscreenAdController"));

        // An end time already past turns advertising back on, and the permanent flag turns it off
        // again.
        store.setLong(AdHelper.TemporaryRemoveAdsEndDateKey, System.currentTimeMillis() - 1);
        assertTrue(adHelper.isAdvertisingActive());
        store.setBoolean(AdHelper.AdvertisingRemovedKey, true);
        assertFalse(adHelper.isAdvertisingActive());
    }

    /** The ad tester, recording the fullscreen ads it shows. */
    public static class RecordingShowAdActivity extends ShowAdActivity {
        /**
         * Counts dismissals; the base class's handling is replaced, not called.
         */
        int dismissed;

        @Override
        public void fullscreenAdWasDismissed() {
            dismissed++;
        }
    }

    @Test
    public void theAdTesterListsAndShowsTheConfiguredAdTypes() {
        RecordingShowAdActivity activity = Robolectric.buildActivity(RecordingShowAdActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.ad_type_list_view);
        FrameLayout bannerContainer = activity.findViewById(R.id.banner_ad_view_container);
        Class<?>[] bannerViews = {AdView.class, MaxAdView.class, LevelPlayBannerAdView.class};
        // The list alternates banner and fullscreen rows for three providers: even rows show a
        // banner, odd rows a fullscreen ad.
        for (int i = 0; i < 6; i++) {
            String[] type = list.getAdapter().getItem(i).toString().split(" - ");
            assertEquals(i % 2 == 0 ? "banner" : "fullscreen", type[1]);
            list.performItemClick(null, i, i);
            idle();
            if (i % 2 == 0) {
                // Row i's provider is i / 2, so rows 0, 2 and 4 check the view classes in order.
                assertSame(bannerViews[i / 2], bannerContainer.getChildAt(0).getClass());
            } else {
                // Row 1 gives one dismissal, row 3 two and row 5 three.
                assertEquals(i / 2 + 1, activity.dismissed);
            }
        }
        // The provider part of each banner row, before " - ", gives the order the view classes
        // assume.
        assertEquals(List.of("admob", "max", "levelplay"), List.of(list.getAdapter().getItem(0).toString().split(" - ")[0],
                list.getAdapter().getItem(2).toString().split(" - ")[0], list.getAdapter().getItem(4).toString().split(" - ")[0]));
    }
}
