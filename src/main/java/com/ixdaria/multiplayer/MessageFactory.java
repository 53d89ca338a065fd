/*
 * Builds each outgoing GameMessage from its lower-case protocol name and a JSON parameter object,
 * ready for GameMessage.writeTo. Only the join message reads other state: the app uuid, the
 * protocol version and the account service's current user and token. The injected AccountService
 * must therefore be in place before createJoinServerMessage is called.
 */
package com.ixdaria.multiplayer;

import com.ixdaria.accountclient.AccountService;
import com.ixdaria.android.AndroidUtils;
import com.ixdaria.dependencies.DependencyInjector;
import com.galroren.json.JsonArray;
import com.galroren.json.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Makes the messages the client sends. Registered as "MessageFactory".
 */
public class MessageFactory {

    /**
     * Filled by the injection request in the constructor, or by setAccountService. Only the join
     * message uses it.
     */
    private AccountService accountService;

    public MessageFactory() {
        DependencyInjector.requestInjection(this, "AccountService", "accountService");
        // Registration lets other objects, such as MultiplayerController, get this instance
        // injected as "MessageFactory".
        DependencyInjector.registerObject(this, "MessageFactory");
    }

    /**
     * The first message on a connection: who this client is and which server it wants.
     */
    public GameMessage createJoinServerMessage(String serverType) {
        // User id and auth token are read when the message is built, not when it is sent. A join
        // built before login carries whatever the service held then.
        JsonObject parameters = new JsonObject()
                .put("serverType", serverType)
                .put("clientUuid", AndroidUtils.getAppUuid())
                .put("protocolVersion", AccountService.protocolVersion())
                .put("userId", accountService.getCurrentUserId())
                .put("authToken", accountService.getAuthToken());
        return new GameMessage("join", parameters);
    }

    public GameMessage createJoinRoomMessage(String roomUniqueId) {
        return new GameMessage("join room", new JsonObject().put("roomUniqueId", roomUniqueId));
    }

    public GameMessage createJoinTableMessage(String tableUuid) {
        return new GameMessage("join table", new JsonObject().put("tableUuid", tableUuid));
    }

    public GameMessage createCreateTableMessage(Map<String, Object> options, boolean publicGame) {
        // The options map and the public flag go as MultiplayerController.createTable passes them.
        return new GameMessage("create table", new JsonObject().put("options", options).put("publicGame", publicGame));
    }

    public GameMessage createJoinPoolMessage(Map<String, Object> poolInfo) {
        // Only the pool's "uniqueId" entry is sent, renamed "poolUniqueId". Every other poolInfo
        // entry stays local.
        return new GameMessage("join pool", new JsonObject().put("poolUniqueId", poolInfo.get("uniqueId")));
    }

    public GameMessage createLeaveTableMessage() {
        // With no parameters, the GameMessage constructor supplies an empty JSON object, so the
        // header's "parameters" is {}. The same holds for ready, wait for players and heartbeat.
        return new GameMessage("leave table");
    }

    public GameMessage createReadyToStartMessage() {
        return new GameMessage("ready");
    }

    public GameMessage createWaitForPlayersMessage() {
        return new GameMessage("wait for players");
    }

    public GameMessage createMakePublicGameMessage(boolean publicGame) {
        return new GameMessage("make public game", new JsonObject().put("publicGame", publicGame));
    }

    public GameMessage createMoveToTablePositionMessage(int position) {
        // The position is a PlayerPosition ordinal, as MultiplayerController passes it; the first
        // constant sends 0.
        return new GameMessage("move to table position", new JsonObject().put("position", position));
    }

    public GameMessage createBootPlayerMessage(String clientUuid) {
        return new GameMessage("boot player", new JsonObject().put("clientUuid", clientUuid));
    }

    public GameMessage createChatMessage(ChatMessage chatMessage) {
        JsonObject parameters = new JsonObject().put("sender", chatMessage.getSender()).put("message", chatMessage.getMessage()).put("senderId", chatMessage.getSenderId());
        return new GameMessage("chat", parameters);
    }

    /**
     * @param action the archived action (JsonSerializer.serializeToJson)
     */
    public GameMessage createGameActionMessage(int position, Object action) {
        // The action is the JSON that the game's serializer produced in
        // MultiplayerController.playerDidTakeAction. The position is the local seat's ordinal.
        return new GameMessage("game action", new JsonObject().put("position", position).put("action", action));
    }

    public GameMessage createHeartbeatMessage() {
        return new GameMessage("heartbeat");
    }

    public GameMessage createGetFriendStatusesMessage(List<Long> friendIds) {
        // The list goes in as given, whereas the invite message copies its ids into a JsonArray
        // one by one.
        return new GameMessage("friend statuses", new JsonObject().put("userIds", friendIds));
    }

    public GameMessage createInviteFriendsMessage(List<Long> friendIds, String roomUniqueId, String tableUuid) {
        // An empty friend list gives an empty "userIds" array; the room id and table uuid are
        // still sent.
        JsonArray userIds = new JsonArray();
        for (Long id : friendIds) {
            userIds.add(id);
        }
        return new GameMessage("invite friends", new JsonObject().put("userIds", userIds).put("roomUniqueId", roomUniqueId).put("tableUuid", tableUuid));
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }
}
