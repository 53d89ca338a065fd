/*
 * Every line, sent or received, goes through addMessage, which appends it and then posts a fresh
 * copy of the whole list. The list is emptied on leaving multiplayer or on joining a table.
 * Received lines are always stored but go to the UI delegate only while chat is enabled. The
 * key-value store holds a disabled flag, so the enabled state is always its negation. The
 * constructor depends on injection having already set every field, because it adds observers
 * straight away.
 */
package com.ixdaria.multiplayer;

import com.ixdaria.android.AppKeyValueStore;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat of the current table: sends this player's lines, keeps the lines seen, and posts
 * "ChatMessagesDidUpdateNotification" {"UserInfoChatMessagesKey": messages} on each change.
 * Registered as "ChatController". Whether chat is on is kept in the key-value store.
 */
public class ChatController {
    /**
     * This stores the opposite of the enabled state.
     */
    private static final String ChatDisabledKey = "MultiplayerChatDisabledKey";
    /**
     * This is the number of latest lines getRecentMessages returns.
     */
    private static final int RecentMessageCount = 10;

    /**
     * Lines are kept oldest first and removed only by clearMessages.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    private NotificationCenter notificationCenter;
    private AppKeyValueStore appKeyValueStore;
    private MultiplayerController<?> multiplayerController;
    private MultiplayerUiDelegate<?> multiplayerUiDelegate;

    public ChatController() {
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "KeyValueStore", "appKeyValueStore");
        DependencyInjector.requestInjection(this, "MultiplayerController", "multiplayerController");
        DependencyInjector.requestInjection(this, "MultiplayerUIDelegate", "multiplayerUiDelegate");
        DependencyInjector.registerObject(this, "ChatController");

        // This works only if requestInjection above has already set notificationCenter.
        notificationCenter.addObserver(this, "clearMessages", "ExitMultiplayerNotification");
        notificationCenter.addObserver(this, "clearMessages", "MultiplayerTableJoinedNotification");
    }

    public void sendMessage(ChatMessage chatMessage) {
        multiplayerController.sendChatMessage(chatMessage);
        // Adding comes after sending, so if sendChatMessage throws, the line is not stored.
        addMessage(chatMessage);
    }

    /**
     * Kept even while chat is off (the chat screen shows them when it is turned on again); only
     * shown to the player while it is on.
     */
    public void receivedMessage(ChatMessage chatMessage) {
        addMessage(chatMessage);
        if (isChatEnabled()) {
            multiplayerUiDelegate.receivedChatMessage(chatMessage);
        }
    }

    private void addMessage(ChatMessage chatMessage) {
        messages.add(chatMessage);
        postUpdate();
    }

    public void clearMessages(Notification notification) {
        messages.clear();
        postUpdate();
    }

    private void postUpdate() {
        Map<String, Object> userInfo = new HashMap<>();
        // A copy is posted, so observers keeping it don't see later additions or a clear.
        userInfo.put("UserInfoChatMessagesKey", new ArrayList<>(messages));
        notificationCenter.postNotification("ChatMessagesDidUpdateNotification", this, userInfo);
    }

    public List<ChatMessage> getMessages() {
        // This returns the live list, so later additions and clears show through it.
        return messages;
    }

    /**
     * The last lines as text, for an abuse report.
     */
    public List<String> getRecentMessages() {
        List<String> recent = new ArrayList<>();
        // With 25 lines this is subList(15, 25), the last 10; with 4 lines it is subList(0, 4),
        // all of them.
        for (ChatMessage message : messages.subList(Math.max(0, messages.size() - RecentMessageCount), messages.size())) {
            recent.add(message.toString());
        }
        return recent;
    }

    public boolean isChatEnabled() {
        return !appKeyValueStore.getBoolean(ChatDisabledKey);
    }

    public void setChatEnabled(boolean chatEnabled) {
        appKeyValueStore.setBoolean(ChatDisabledKey, !chatEnabled);
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setAppKeyValueStore(AppKeyValueStore appKeyValueStore) {
        this.appKeyValueStore = appKeyValueStore;
    }

    public void setMultiplayerController(MultiplayerController<?> multiplayerController) {
        this.multiplayerController = multiplayerController;
    }

    public void setMultiplayerUiDelegate(MultiplayerUiDelegate<?> multiplayerUiDelegate) {
        this.multiplayerUiDelegate = multiplayerUiDelegate;
    }
}
