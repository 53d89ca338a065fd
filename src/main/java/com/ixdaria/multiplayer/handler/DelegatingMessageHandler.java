/*
 * Routes each incoming game message by its name to one fixed handler and decides whether it runs
 * now or waits. Handlers that run in the background are called directly. The rest are held in a
 * FIFO queue, which is drained only while a current activity is known: either right after queueing
 * or when setCurrentActivity supplies one. An exit-multiplayer notification empties the queue, so
 * messages waiting from an ended session are never replayed.
 */
package com.ixdaria.multiplayer.handler;

import android.app.Activity;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.GameMessage;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DelegatingMessageHandler extends MessageHandler {

    private static final Logger logger = LoggerFactory.getLogger("DelegatingMessageHandler");

    /**
     * One handler instance per message name, built once in the constructor and reused for every
     * message of that name.
     */
    private Map<String, MessageHandler> handlersByMessageName;
    /**
     * Messages waiting for an activity, kept in arrival order.
     */
    private Queue<GameMessage> queuedMessages;
    private Activity currentActivity;
    private NotificationCenter notificationCenter;

    public DelegatingMessageHandler() {
        super();

        this.handlersByMessageName = new HashMap<>();
        this.queuedMessages = new LinkedList<>();

        this.handlersByMessageName.put("game action", new GameActionMessageHandler());
        this.handlersByMessageName.put("game deck", new GameDeckMessageHandler());
        this.handlersByMessageName.put("game state", new GameStateMessageHandler());
        this.handlersByMessageName.put("send data", new SendDataMessageHandler());
        this.handlersByMessageName.put("start game", new StartGameMessageHandler());
        this.handlersByMessageName.put("start game failed", new StartGameFailedMessageHandler());

        this.handlersByMessageName.put("pools available", new PoolsAvailableMessageHandler());
        this.handlersByMessageName.put("pool joined", new PoolJoinedMessageHandler());
        this.handlersByMessageName.put("pool join failed", new PoolJoinFailedMessageHandler());
        this.handlersByMessageName.put("rooms available", new RoomsAvailableMessageHandler());
        this.handlersByMessageName.put("switch server", new SwitchServerMessageHandler());
        this.handlersByMessageName.put("table update", new TableUpdateMessageHandler());

        this.handlersByMessageName.put("room joined", new RoomJoinedMessageHandler());
        this.handlersByMessageName.put("table joined", new TableJoinedMessageHandler());
        this.handlersByMessageName.put("table join failed", new TableJoinFailedMessageHandler());

        this.handlersByMessageName.put("ready to start", new ReadyToStartMessageHandler());
        this.handlersByMessageName.put("update players", new PlayersUpdatedMessageHandler());

        this.handlersByMessageName.put("boot available", new BootAvailableMessageHandler());

        this.handlersByMessageName.put("player booted", new PlayerBootedMessageHandler());
        this.handlersByMessageName.put("player booted from game", new PlayerBootedFromGameMessageHandler());
        this.handlersByMessageName.put("push notification", new PushNotificationMessageHandler());
        this.handlersByMessageName.put("player switched to ai", new PlayerSwitchedToAiMessageHandler());

        this.handlersByMessageName.put("room closed", new RoomClosedMessageHandler());

        this.handlersByMessageName.put("chat", new ChatMessageHandler());
        this.handlersByMessageName.put("heartbeat", new HeartbeatMessageHandler());
        this.handlersByMessageName.put("alert", new AlertMessageHandler());

        this.handlersByMessageName.put("game result", new GameResultMessageHandler());

        // Injection fills currentActivity and notificationCenter. The observer registration below
        // uses notificationCenter, so it has to stay after these requests.
        DependencyInjector.requestInjection(this, "CurrentActivity", "currentActivity");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");

        // Makes this instance available to injection requests under the name
        // "DelegatingMessageHandler".
        DependencyInjector.registerObject(this, "DelegatingMessageHandler");

        this.notificationCenter.addObserver(this, "onExitMultiplayer", "ExitMultiplayerNotification");
    }

    @Override
    public void handle(GameMessage message) {

        MessageHandler relevantHandler = this.handlersByMessageName.get(message.getName());

        if (relevantHandler != null) {

            // Background handlers run right away on the caller's thread. Others go through the
            // queue, so they stay in order behind earlier waiting messages.
            if (relevantHandler.handleMessagesInBackground()) {

                relevantHandler.handle(message);
            } else {

                queuedMessages.add(message);
                this.handleQueuedMessages();
            }
        } else {

            // Unknown names are logged and dropped, never queued.
            logger.warn("NO HANDLER REGISTERED FOR MESSAGE TYPE: {}", message.getName());
        }
    }

    /**
     * Does nothing while currentActivity is null; otherwise it removes and handles messages one by
     * one until the queue is empty. A message is queued only after its handler was found, so the
     * lookup here finds a handler again.
     */
    protected void handleQueuedMessages() {

        if (this.currentActivity != null) {

            while (this.queuedMessages.size() > 0) {

                GameMessage nextMessage = this.queuedMessages.remove();
                MessageHandler messageHandler = this.handlersByMessageName.get(nextMessage.getName());

                messageHandler.handle(nextMessage);
            }
        }
    }

    /**
     * Clears the queue without handling anything, so the waiting messages are discarded.
     */
    public void onExitMultiplayer(Notification notification) {

        // Make sure that we remove any messages waiting to be handled.
        this.queuedMessages.clear();
    }

    /**
     * Setting an activity immediately drains anything queued while there was none.
     */
    public void setCurrentActivity(Activity currentActivity) {

        this.currentActivity = currentActivity;

        this.handleQueuedMessages();
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {

        this.notificationCenter = notificationCenter;
    }
}
