/*
 * Passes each incoming chat message to the chat controller after the sender's image is updated,
 * and drops any whose uniqueId it has already seen. The list of seen ids belongs to this handler
 * instance.
 */
package com.ixdaria.multiplayer.handler;

import com.ixdaria.android.util.CompletionHandler;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.ChatController;
import com.ixdaria.multiplayer.ChatMessage;
import com.ixdaria.multiplayer.GameMessage;
import com.galroren.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageHandler extends MessageHandler {

    ChatController chatController;
    /**
     * Holds at most the last 50 uniqueIds, oldest at index 0. Messages without a uniqueId are
     * never checked against it.
     */
    private List<String> recentShownMessageUniqueIds;

    public ChatMessageHandler() {
        DependencyInjector.requestInjection(this, "ChatController", "chatController");
        this.recentShownMessageUniqueIds = new ArrayList<String>();
    }

    /**
     * Returning true makes the delegating handler run this message at once instead of queueing it
     * until an activity is set.
     */
    public boolean handleMessagesInBackground() {
        return true;
    }

    @Override
    public void handle(GameMessage message) {

        JsonObject parameterJson = message.getParameterJson();
        String uniqueId = parameterJson.optString("uniqueId", null);

        if(uniqueId != null) {
            if (recentShownMessageUniqueIds.contains(uniqueId)) {
                return;
            } else {
                recentShownMessageUniqueIds.add(uniqueId);
                // Caps the list: adding a 51st id grows it to 51, then the oldest at index 0 is
                // dropped, leaving 50.
                if (recentShownMessageUniqueIds.size() > 50) {
                    recentShownMessageUniqueIds.remove(0);
                }
            }
        }

        String sender = message.getParameterJson().getString("sender");
        String messageText = message.getParameterJson().getString("message");
        // senderId is optional and becomes null when the parameter is absent.
        String senderId = (message.getParameterJson().has("senderId")) ? message.getParameterJson().getString("senderId") : null;

        final ChatMessage chatMessage = new ChatMessage(sender, messageText, senderId);

        // The controller receives the message only inside the completion callback, after the image
        // update has finished.
        multiplayerUiDelegate.updateSenderUserImageForChatMessage(chatMessage, new CompletionHandler() {
            @Override
            public void onCompleted() {
                chatController.receivedMessage(chatMessage);
            }
        });
    }

    public void setChatController(ChatController chatController) {
        this.chatController = chatController;
    }
}
