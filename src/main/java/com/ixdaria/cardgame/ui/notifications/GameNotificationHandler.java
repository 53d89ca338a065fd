/*
 * Base of the handlers that show game notifications, with the objects they draw on injected by
 * name into the fields. handleNotification runs the subclass hook inside a scene transaction; the
 * subclass then ends its turn by calling finishedHandlingCurrentNotification, either at once or
 * through finishAfter or afterFinished once an animation or message has finished. Until that call
 * the processor starts no other notification, so each path of a subclass has to reach it exactly
 * once. afterFinished hops to the main looper and checks isHandling, so callbacks that arrive
 * after the processor has dropped or finished the notification do nothing.
 */
package com.ixdaria.cardgame.ui.notifications;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.callbacks.Finishable;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.cardgame.Player;
import com.ixdaria.cardgame.ui.CardGameLifecycleManager;
import com.ixdaria.cardgame.ui.scenecontrollers.HandController;
import com.ixdaria.cardgame.ui.scenecontrollers.PlayerMessageController;
import com.ixdaria.cardgame.ui.scenecontrollers.ScoreDisplayController;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.scenegraph.Scene;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.notification.Notification;

/**
 * Shows one kind of game notification on the table. The GameNotificationProcessor hands each
 * notification of that name to handleNotification; the handler calls
 * gameNotificationProcessor.finishedHandlingCurrentNotification(this) when it is done.
 */
public abstract class GameNotificationHandler<CardGameType extends CardGame<?, ?>> {

    /**
     * All of these are filled by the injection requested in the constructor and shared read-only
     * by every subclass.
     */
    protected CardGameType game;
    protected Player localPlayer;
    protected Scene scene;
    protected AppKeyValueStore appKeyValueStore;
    protected GameNotificationProcessor gameNotificationProcessor;
    protected HandController<CardGameType> handController;
    protected ScoreDisplayController<CardGameType> scoreDisplayController;
    protected PlayerMessageController playerMessageController;
    protected CardGameLifecycleManager<CardGameType> cardGameLifecycleManager;
    protected Analytics analytics;
    protected MultiplayerState multiplayerState;

    public GameNotificationHandler() {
        DependencyInjector.requestInjection(this, "Game", "game");
        DependencyInjector.requestInjection(this, "LocalPlayer", "localPlayer");
        DependencyInjector.requestInjection(this, Scene.class);
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
        DependencyInjector.requestInjection(this, GameNotificationProcessor.class);
        DependencyInjector.requestInjection(this, "HandController", "handController");
        DependencyInjector.requestInjection(this, "ScoreDisplayController", "scoreDisplayController");
        DependencyInjector.requestInjection(this, PlayerMessageController.class);
        DependencyInjector.requestInjection(this, "CardGameLifecycleManager", "cardGameLifecycleManager");
        DependencyInjector.requestInjection(this, "Analytics", "analytics");
        DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");
    }

    public void handleNotification(final Notification notification) {
        // Grouping the hook in one transaction lets the scene changes made synchronously by a
        // subclass apply together; work done later in callbacks runs outside it.
        scene.runInTransaction(() -> handleInternalInsideSceneTransaction(notification));
    }

    protected abstract void handleInternalInsideSceneTransaction(Notification notification);

    /**
     * The processor keys its handler map on this name and observes it, so a second handler with
     * the same name replaces the first.
     */
    public abstract String getHandledNotificationName();

    /**
     * Called when the handler is done with its notification, before the next one is handled.
     */
    public void cleanup() {
    }

    /**
     * Runs the runnable on the main thread once finishable has finished, unless the notification
     * was dropped meanwhile (another game took the table).
     */
    protected void afterFinished(final Notification notification, Finishable finishable, final Runnable runnable) {
        // The finishable's callback is moved onto the main looper, so runnables always touch the
        // scene from the main thread.
        finishable.afterFinished(() -> AndroidUtils.runOnMainLooper(() -> {
            // After reset() or after this notification was finished, currentNotification differs
            // and the runnable is skipped, so a stale animation cannot finish or alter a newer
            // notification.
            if (gameNotificationProcessor.isHandling(notification)) {
                runnable.run();
            }
        }));
    }

    /**
     * Cleans up and finishes the notification once finishable has finished.
     */
    protected void finishAfter(Notification notification, Finishable finishable) {
        afterFinished(notification, finishable, () -> {
            // cleanup runs before the finish call, and the processor starts the next notification
            // only in a later looper turn, so the next handler finds the table already cleaned.
            cleanup();
            gameNotificationProcessor.finishedHandlingCurrentNotification(this);
        });
    }

    public void setScoreDisplayController(ScoreDisplayController<CardGameType> scoreDisplayController) {
        this.scoreDisplayController = scoreDisplayController;
    }
}
