package com.ixdaria.android;

import android.content.Context;

import com.ixdaria.achievements.AchievementObjectFactory;
import com.ixdaria.android.ads.AdTracker;
import com.ixdaria.android.ads.providers.networks.AdMobAdProviderUtils;
import com.ixdaria.android.analytics.LoggingAnalytics;
import com.ixdaria.android.api.ApiClient;
import com.ixdaria.android.billing.BillingHelper;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.android.google.GoogleApiClientManager;
import com.ixdaria.android.input.TouchEventHandler;
import com.ixdaria.android.location.GeoLocationService;
import com.ixdaria.android.notification.AndroidNotificationCenter;
import com.ixdaria.android.subscription.SubscriptionManager;
import com.ixdaria.android.ui.marqueealert.MarqueeAlertManager;
import com.ixdaria.android.ui.notificationbanner.NotificationBannerManager;
import com.ixdaria.android.util.CrashReporter;
import com.ixdaria.android.util.LogWatcher;
import com.ixdaria.android.util.NetworkUtils;
import com.ixdaria.android.util.ReachabilityChecker;
import com.ixdaria.accountclient.AccountService;
import com.ixdaria.accountclient.FriendService;
import com.ixdaria.accountclient.TokenService;
import com.ixdaria.accountclient.util.AccountUtils;
import com.ixdaria.cardgame.ui.SceneController;
import com.ixdaria.cardgame.ui.SceneControllerLifecycleManager;
import com.ixdaria.cardgame.ui.options.RemoveAdsManager;
import com.ixdaria.cardgame.ui.reveal.RevealMessageManager;
import com.ixdaria.cardgame.ui.CardGameUIObjectFactory;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.spades.SpadesObjectFactory;
import com.ixdaria.mobilestorm.rendering.Viewport;
import com.ixdaria.mobilestorm.rendering.ViewportRenderer;
import com.ixdaria.mobilestorm.shaders.ShaderProgramLoader;
import com.ixdaria.mobilestorm.util.FrameObserver;
import com.ixdaria.mobilestorm.util.ObjectSpaceMapper;
import com.ixdaria.mobilestorm.util.OpenGLAssetManager;
import com.ixdaria.mobilestorm.util.TextureLoader;
import com.ixdaria.mobilestorm.util.wavefront.ModelLoader;
import com.ixdaria.notification.Notification;
import com.ixdaria.multiplayer.ChatController;
import com.ixdaria.multiplayer.MessageFactory;
import com.ixdaria.multiplayer.MessageUtils;
import com.ixdaria.multiplayer.MultiplayerController;
import com.ixdaria.multiplayer.MultiplayerLoginController;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.multiplayer.ServerConnection;
import com.ixdaria.multiplayer.handler.DelegatingMessageHandler;
import com.ixdaria.multiplayer.ui.CardGamePlayerImageService;
import com.ixdaria.multiplayer.ui.MultiplayerActivityController;
import com.ixdaria.multiplayer.ui.TokenPurchaseManager;
import com.ixdaria.multiplayer.ui.MultiplayerConnectionController;
import com.ixdaria.multiplayer.ui.MultiplayerFriendController;
import com.ixdaria.multiplayer.ui.MultiplayerNavController;
import com.ixdaria.multiplayer.ui.UserImageService;
import com.ixdaria.multiplayer.ui.invite.MultiplayerInvitationController;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;
import com.ixdaria.notification.NotificationObserver;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galroren.exception.ExceptionHandler;
import com.galroren.exception.LoggingExceptionHandler;
import com.galroren.util.SystemTimeSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds and registers the app's objects, called once by AstarApplication after it registered the
 * contexts and the AssetManager. The steps run in order: each constructor requests objects of the
 * steps before it.
 */
public class AndroidObjectFactory {

    public static void createObjects() {
        Context context = (Context) DependencyInjector.getObjectWithGlobalId("AndroidAppContext");

        // The notification center, with the handler that observer exceptions go to
        ExceptionHandler exceptionHandler = new LoggingExceptionHandler();
        DependencyInjector.registerObject(exceptionHandler, "ExceptionHandler");

        AndroidNotificationCenter notificationCenter = new AndroidNotificationCenter();
        notificationCenter.setExceptionHandler(exceptionHandler);

        // Storage, time, network and analytics
        DependencyInjector.registerObject(new SharedPreferencesAppKeyValueStore(context), "KeyValueStore");
        DependencyInjector.registerObject(new SystemTimeSource(), "TimeSource");
        DependencyInjector.registerObject(new NetworkUtils(), "NetworkUtils");
        DependencyInjector.registerObject(new ReachabilityChecker(), "ReachabilityChecker");
        DependencyInjector.registerObject(new LoggingAnalytics(), "Analytics");

        // Config and the server API
        final AppConfig appConfig = new AppConfig(AndroidUtils.getClientConfigUrl());
        new ApiClient();

        // Debug data, crash reporting, assets
        new DebugDataHelper();
        new CrashReporter();
        new LogWatcher();
        new AssetHelper();
        new AssetLoader();

        // Location (before anything asks AndroidUtils.isUserInEEA), sign-in, billing, Firebase, ad tracking
        new GeoLocationService();
        new GoogleApiClientManager();
        new BillingHelper();
        new SubscriptionManager();
        new RemoveAdsManager();
        DependencyInjector.registerObject(FirebaseAnalytics.getInstance(context), "GoogleFirebaseAnalytics");
        new AdTracker();
        DependencyInjector.registerObject(new AdMobAdProviderUtils());

        // On-screen messages, and the resumed activity as "CurrentActivity"
        new MarqueeAlertManager();
        new NotificationBannerManager();
        new RevealMessageManager();
        trackCurrentActivity(notificationCenter);

        // Engine services: the renderer that MobileStormSurfaceView drives, its "MainViewport",
        // and the loaders (TextureLoader before CardGameUIObjectFactory: CardTextureManager loads the
        // card back in its constructor)
        new OpenGLAssetManager();
        // New lists, which the GL thread reads while others append to them
        DependencyInjector.registerObject(new CopyOnWriteArrayList<FrameObserver>(), "FrameObservers");
        DependencyInjector.registerObject(new CopyOnWriteArrayList<InsetsObserver>(), InsetsObserver.GlobalListId);
        DependencyInjector.registerObject(new CopyOnWriteArrayList<TouchEventHandler>(), "TouchEventHandlers");
        DependencyInjector.registerObject(new CopyOnWriteArrayList<SceneController>(), SceneControllerLifecycleManager.SceneControllersListId);
        ViewportRenderer viewportRenderer = new ViewportRenderer();
        Viewport viewport = new Viewport();
        DependencyInjector.registerObject(viewport, "MainViewport");
        viewportRenderer.setViewport(viewport);
        DependencyInjector.registerObject(viewportRenderer);
        new TextureLoader();
        new ShaderProgramLoader();
        new ModelLoader();
        new ObjectSpaceMapper();

        // Multiplayer objects: accounts, the two server connections and what handles their
        // messages, then the controllers (MultiplayerState and ChatController are used in
        // MainActivity.onCreate)
        new MultiplayerState();
        new MessageUtils();
        new AccountUtils();
        new AccountService();
        new TokenService();
        new FriendService();
        new MessageFactory();
        new MultiplayerLoginController();
        DependencyInjector.registerObject(new ServerConnection("RoomServer"), "RoomServerConnection");
        DependencyInjector.registerObject(new ServerConnection("GameServer"), "GameServerConnection");
        new DelegatingMessageHandler();
        new MultiplayerController<>();
        new ChatController();
        new UserImageService();
        new CardGamePlayerImageService();
        new MultiplayerNavController();
        new MultiplayerFriendController();
        new MultiplayerConnectionController();
        new MultiplayerInvitationController();
        new MultiplayerActivityController();
        new TokenPurchaseManager();

        // Achievements
        AchievementObjectFactory.createObjects();

        // Card game UI: card textures, ads, the statistics store, the table and what the
        // screens share
        CardGameUIObjectFactory.createObjects();

        // Spades: the menu, the scene, the lifecycle manager, the game notification handlers,
        // scene controllers and touch handlers, achievements and statistics of the game
        SpadesObjectFactory.createObjects();

        // The first config download, then one whenever the app comes to the foreground and the
        // config is older than its refresh period
        appConfig.refresh();
        notificationCenter.addObserver(new NotificationObserver() {
            public void notificationPosted(Notification notification) {
                appConfig.refreshIfNeeded(success -> { });
            }
        }, "AppWillEnterForegroundNotification");
    }

    private static void trackCurrentActivity(NotificationCenter notificationCenter) {
        notificationCenter.addObserver(new NotificationObserver() {
            public void notificationPosted(Notification notification) {
                DependencyInjector.registerObject(notification.getObject(), "CurrentActivity");
            }
        }, "ActivityDidResumeNotification");

        NotificationObserver activityDidLeave = new NotificationObserver() {
            public void notificationPosted(Notification notification) {
                if (DependencyInjector.getObjectWithGlobalId("CurrentActivity") == notification.getObject()) {
                    DependencyInjector.registerObject(null, "CurrentActivity");
                }
            }
        };
        notificationCenter.addObserver(activityDidLeave, "ActivityDidPauseNotification");
        notificationCenter.addObserver(activityDidLeave, "ActivityDidStopNotification");
    }
}
