package com.ixdaria.cardgame.ui.notifications;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.cardgame.CardGame;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the game's notifications one at a time. The game posts them at once, from any thread; each
 * waits in a queue until the handler of the one before it has called
 * finishedHandlingCurrentNotification. Handlers run on the main thread, inside a scene transaction.
 * Only the notifications of the current game ("Game") are shown.
 */
public class GameNotificationProcessor {

    private static final Logger logger = LoggerFactory.getLogger("GameNotificationProcessor");

    private NotificationCenter notificationCenter;
    private CardGame<?, ?> game;

    private final Map<String, GameNotificationHandler<?>> handlers = new HashMap<>();
    private final Queue<Notification> queue = new LinkedList<>();
    private GameNotificationHandler<?> currentHandler;
    private Notification currentNotification;
    private boolean paused;

    public GameNotificationProcessor() {
        DependencyInjector.registerObject(this);
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "Game", "game");
    }

    public void addHandler(GameNotificationHandler<?> handler) {
        handlers.put(handler.getHandledNotificationName(), handler);
        notificationCenter.addObserver(this, "notificationPosted", handler.getHandledNotificationName());
    }

    public void notificationPosted(Notification notification) {
        synchronized (this) {
            if (notification.getObject() == null || notification.getObject() != game) {
                return;
            }

            queue.add(notification);
        }

        AndroidUtils.runOnMainLooper(this::handleNextNotification);
    }

    /**
     * Called by the handler of the current notification once it is done with it; the next one is
     * handled in a later turn of the main looper. Calls from any other handler are ignored.
     */
    public void finishedHandlingCurrentNotification(GameNotificationHandler<?> handler) {
        synchronized (this) {
            if (handler != currentHandler) {
                logger.warn("{} finished, but {} is the current handler", handler, currentHandler);
                return;
            }

            currentHandler = null;
            currentNotification = null;
        }

        AndroidUtils.runOnMainLooper(this::handleNextNotification);
    }

    /**
     * False once the notification is finished or dropped, so a handler's late callbacks can tell
     * that they no longer belong to the game on the table.
     */
    public synchronized boolean isHandling(Notification notification) {
        return notification == currentNotification;
    }

    private void handleNextNotification() {
        Notification notification;
        GameNotificationHandler<?> handler;

        synchronized (this) {
            if (paused || currentHandler != null || queue.isEmpty()) {
                return;
            }

            notification = queue.remove();
            handler = handlers.get(notification.getName());
            currentHandler = handler;
            currentNotification = notification;
        }

        logger.debug("Handling {}", notification.getName());
        handler.handleNotification(notification);
    }

    /**
     * While paused, the notification being handled runs to its end, but no further one starts.
     */
    public void setPaused(boolean paused) {
        synchronized (this) {
            this.paused = paused;
        }

        AndroidUtils.runOnMainLooper(this::handleNextNotification);
    }

    /**
     * Drops the waiting notifications and the current one, as when another game takes over.
     */
    public synchronized void reset() {
        queue.clear();
        currentHandler = null;
        currentNotification = null;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public synchronized void setGame(CardGame<?, ?> game) {
        this.game = game;
    }
}
