/*
 * Builds the game's object graph at startup. It creates the scene, lifecycle manager, notification
 * processor, achievement, statistics, UI, asset-loading and multiplayer objects, then fills the
 * processor with notification handlers, builds the scene controllers and sets up the card-playing
 * touch handlers. Only a few objects are registered explicitly with DependencyInjector: the scene,
 * the lifecycle manager, the card-playing helper, the card-playing handler list and the primary
 * touch handler. The others are held only in locals, so whatever they contribute comes from their
 * own constructors. Setting up the touch handlers reads "KeyValueStore" from the injector, so that
 * store must be registered before createObjects runs.
 */
package com.ixdaria.spades;

import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.cardgame.ui.MenuFragment;
import com.ixdaria.cardgame.ui.SceneControllerLifecycleManager;
import com.ixdaria.cardgame.ui.input.DoubleTapCardPlayingTouchEventHandler;
import com.ixdaria.cardgame.ui.input.PrimaryCardPlayingTouchEventHandler;
import com.ixdaria.cardgame.ui.input.ShiftingCardPlayingTouchEventHandler;
import com.ixdaria.cardgame.ui.input.SingleTapCardPlayingTouchEventHandler;
import com.ixdaria.cardgame.ui.input.SwipeDownCardPlayingTouchEventHandler;
import com.ixdaria.cardgame.ui.input.SwipeUpCardPlayingTouchEventHandler;
import com.ixdaria.cardgame.ui.notifications.GameNotificationProcessor;
import com.ixdaria.cardgame.ui.notifications.handlers.DealDidStartNotificationHandler;
import com.ixdaria.cardgame.ui.notifications.handlers.HandDidStartNotificationHandler;
import com.ixdaria.cardgame.ui.notifications.handlers.PlayerTurnDidEndNotificationHandler;
import com.ixdaria.cardgame.ui.notifications.handlers.PlayerTurnDidStartNotificationHandler;
import com.ixdaria.cardgame.ui.notifications.handlers.TrickDidEndNotificationHandler;
import com.ixdaria.cardgame.ui.notifications.handlers.TrickDidStartNotificationHandler;
import com.ixdaria.cardgame.ui.scenecontrollers.DebugSceneController;
import com.ixdaria.cardgame.ui.scenecontrollers.PlayerMessageController;
import com.ixdaria.cardgame.ui.scenecontrollers.TrickController;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.scenegraph.Scene;
import com.ixdaria.spades.achievements.SpadesAchievementManager;
import com.ixdaria.spades.achievements.ui.SpadesAchievementDisplayDelegate;
import com.ixdaria.spades.cardgame.ui.SpadesCardGameUIDelegate;
import com.ixdaria.spades.cardgame.ui.SpadesCardPlayingHelper;
import com.ixdaria.spades.cardgame.ui.SpadesGameAssetLoader;
import com.ixdaria.spades.cardgame.ui.SpadesGameLifecycleManager;
import com.ixdaria.spades.cardgame.ui.notifications.handlers.SpadesDealDidEndNotificationHandler;
import com.ixdaria.spades.cardgame.ui.notifications.handlers.SpadesGameDidEndNotificationHandler;
import com.ixdaria.spades.cardgame.ui.notifications.handlers.SpadesGameDidStartNotificationHandler;
import com.ixdaria.spades.cardgame.ui.notifications.handlers.SpadesHandDidEndNotificationHandler;
import com.ixdaria.spades.cardgame.ui.notifications.handlers.SpadesPlayerDidReceiveActionRequestNotificationHandler;
import com.ixdaria.spades.cardgame.ui.notifications.handlers.SpadesPlayerDidTakeActionNotificationHandler;
import com.ixdaria.spades.cardgame.ui.notifications.handlers.SpadesSavedGameDidContinueNotificationHandler;
import com.ixdaria.spades.cardgame.ui.notifications.handlers.SpadesWasBrokenNotificationHandler;
import com.ixdaria.spades.cardgame.ui.scenecontrollers.BreakSpadesSceneController;
import com.ixdaria.spades.cardgame.ui.scenecontrollers.SpadesDeckController;
import com.ixdaria.spades.cardgame.ui.scenecontrollers.SpadesGameEndSceneController;
import com.ixdaria.spades.cardgame.ui.scenecontrollers.SpadesHandController;
import com.ixdaria.spades.cardgame.ui.scenecontrollers.SpadesScoreDisplayController;
import com.ixdaria.spades.cardgame.ui.scenecontrollers.SpadesScoreboardController;
import com.ixdaria.spades.multiplayer.SpadesMultiplayerDelegate;
import com.ixdaria.spades.multiplayer.SpadesMultiplayerMenuFragmentFactory;
import com.ixdaria.spades.statistics.SpadesStatisticsTracker;

import java.util.ArrayList;

public class SpadesObjectFactory {
    public static void createObjects() {
        //Create the game objects and register them for dependency injection.

        //UI items
        MenuFragment menuFragment = new MenuFragment();

        // Registered without an id, which matches requests made by class, such as
        // DebugTouchEventHandler asking for Scene.class.
        DependencyInjector.registerObject(new Scene());
        // Registered under the generic id "CardGameLifecycleManager", so lookups by that id
        // receive this Spades object.
        DependencyInjector.registerObject(new SpadesGameLifecycleManager(), "CardGameLifecycleManager");

        // Not registered here; it is passed straight to createNotificationHandlers, which is the
        // only place that fills it.
        GameNotificationProcessor notificationProcessor = new GameNotificationProcessor();

        // Declared as the base AchievementManager type but built as the Spades manager, whose
        // overrides add the Spades achievements and observers.
        com.ixdaria.achievements.AchievementManager achievementManager = new SpadesAchievementManager();
        SpadesAchievementDisplayDelegate achievementDelegate = new SpadesAchievementDisplayDelegate();

        SpadesStatisticsTracker statisticsTracker = new SpadesStatisticsTracker();

        SceneControllerLifecycleManager sceneControllerLifecycleManager = new SceneControllerLifecycleManager();
        SpadesCardGameUIDelegate cardGameUIDelegate = new SpadesCardGameUIDelegate();

        // These run after the Scene and lifecycle manager are registered, so every handler,
        // controller and touch handler built in them is constructed with those registrations
        // already in place. The asset loader and multiplayer objects are built only afterwards.
        createNotificationHandlers(notificationProcessor);
        createSceneControllers();
        createTouchEventHandlers();

        SpadesGameAssetLoader spadesGameAssetLoader = new SpadesGameAssetLoader();

        SpadesMultiplayerDelegate multiplayerDelegate = new SpadesMultiplayerDelegate();
        SpadesMultiplayerMenuFragmentFactory multiplayerMenuFragmentFactory = new SpadesMultiplayerMenuFragmentFactory();
    }

    /**
     * Adds fourteen handlers, one per notification kind. The shared card-game handlers for turn
     * start and end, hand start, deal start and trick start and end sit beside Spades versions for
     * game start and end, hand end, deal end, spades broken, action request, action taken and
     * saved-game continue.
     */
    private static void createNotificationHandlers(GameNotificationProcessor notificationProcessor) {
        notificationProcessor.addHandler(new SpadesGameDidStartNotificationHandler());
        notificationProcessor.addHandler(new SpadesGameDidEndNotificationHandler());
        notificationProcessor.addHandler(new PlayerTurnDidStartNotificationHandler());
        notificationProcessor.addHandler(new PlayerTurnDidEndNotificationHandler());
        notificationProcessor.addHandler(new HandDidStartNotificationHandler());
        notificationProcessor.addHandler(new SpadesHandDidEndNotificationHandler());
        notificationProcessor.addHandler(new SpadesWasBrokenNotificationHandler());
        notificationProcessor.addHandler(new DealDidStartNotificationHandler());
        notificationProcessor.addHandler(new SpadesDealDidEndNotificationHandler());
        notificationProcessor.addHandler(new TrickDidStartNotificationHandler());
        notificationProcessor.addHandler(new TrickDidEndNotificationHandler());
        notificationProcessor.addHandler(new SpadesPlayerDidReceiveActionRequestNotificationHandler());
        notificationProcessor.addHandler(new SpadesPlayerDidTakeActionNotificationHandler());
        notificationProcessor.addHandler(new SpadesSavedGameDidContinueNotificationHandler());
    }

    /**
     * Builds nine scene controllers. None is registered or kept here, so each must hook itself up
     * in its constructor.
     */
    private static void createSceneControllers() {
        TrickController trickController = new TrickController();
        PlayerMessageController playerMessageController = new PlayerMessageController();
        SpadesScoreDisplayController scoreDisplayController = new SpadesScoreDisplayController();
        SpadesScoreboardController scoreboardController = new SpadesScoreboardController();
        SpadesHandController handController = new SpadesHandController();
        SpadesDeckController deckController = new SpadesDeckController();
        SpadesGameEndSceneController gameEndSceneController = new SpadesGameEndSceneController();
        BreakSpadesSceneController breakSpadesSceneController = new BreakSpadesSceneController();
        DebugSceneController debugSceneController = new DebugSceneController();
    }

    private static void createTouchEventHandlers() {
        // Registered before any card-playing touch handler is constructed below.
        DependencyInjector.registerObject(new SpadesCardPlayingHelper(), "CardPlayingHelper");

        // If nothing is registered under "KeyValueStore", the getInt call below throws a
        // NullPointerException; if the object there is not an AppKeyValueStore, the cast throws a
        // ClassCastException.
        AppKeyValueStore keyValueStore = (AppKeyValueStore) DependencyInjector.getObjectWithGlobalId("KeyValueStore");
        // Read once, at creation time, so a later change to this option does not alter the handler
        // list until createObjects runs again.
        int tapToPlayOption = keyValueStore.getInt("ASTapToPlayOptionKey");

        // Both tap handlers are constructed whatever the option is, but only one of them goes into
        // the list below.
        SingleTapCardPlayingTouchEventHandler singleTapCardPlayingTouchEventHandler = new SingleTapCardPlayingTouchEventHandler();
        DoubleTapCardPlayingTouchEventHandler doubleTapCardPlayingTouchEventHandler = new DoubleTapCardPlayingTouchEventHandler();

        //Register the ways that user can play cards in the card fanning view
        ArrayList cardPlayingTouchEventHandlers = new ArrayList<>();
        // The list always ends with four entries: shifting, swipe up, swipe down, then one tap
        // handler. For example, option 0 adds the double-tap handler, while option 1 or 2 adds the
        // single-tap handler.
        cardPlayingTouchEventHandlers.add(new ShiftingCardPlayingTouchEventHandler());
        cardPlayingTouchEventHandlers.add(new SwipeUpCardPlayingTouchEventHandler());
        cardPlayingTouchEventHandlers.add(new SwipeDownCardPlayingTouchEventHandler());
        //Option 0 plays a card on double tap, any other value on single tap
        if (tapToPlayOption == 0) {
            cardPlayingTouchEventHandlers.add(doubleTapCardPlayingTouchEventHandler);
        } else {
            cardPlayingTouchEventHandlers.add(singleTapCardPlayingTouchEventHandler);
        }
        // The whole list is registered as one object under a single id, while the primary handler
        // below is added through registerObjectInList to "TouchEventHandlers".
        DependencyInjector.registerObject(cardPlayingTouchEventHandlers, "CardPlayingTouchEventHandlers");

        PrimaryCardPlayingTouchEventHandler primaryTouchEventHandler = new PrimaryCardPlayingTouchEventHandler();
        DependencyInjector.registerObjectInList(primaryTouchEventHandler, "TouchEventHandlers");
    }
}
