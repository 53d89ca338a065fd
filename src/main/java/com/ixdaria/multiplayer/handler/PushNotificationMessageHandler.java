package com.ixdaria.multiplayer.handler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "push notification" {userInfo}: a notification for this player (an invitation, a friend online...) delivered over the connection.
 */
public class PushNotificationMessageHandler extends MessageHandler {

    @Override
    public boolean handleMessagesInBackground() {
        return true;
    }

    @Override
    public void handle(GameMessage message) {
        Map<String, Object> userInfo = new HashMap<>(message.getParameterJson().getJsonObject("userInfo").toMap());
        userInfo.put("PushNotificationCreationDateKey", new Date());
        multiplayerUiDelegate.handlePushNotificationUserInfo(userInfo);
    }
}
