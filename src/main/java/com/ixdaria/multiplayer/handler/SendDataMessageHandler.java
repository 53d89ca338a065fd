/*
 * Applies server-sent data messages to the right connection's state. The serverType parameter
 * picks the game or room server connection. The type parameter then selects one of three cases: a
 * join accepted, a join rejected, or a batch of player statuses; any other type does nothing. Join
 * results act only while the connection is reconnecting or connecting, checked in that order, and
 * report their outcome through notifications.
 */
package com.ixdaria.multiplayer.handler;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.multiplayer.GameMessage;
import com.ixdaria.multiplayer.ServerConnection;
import com.galroren.json.JsonObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class SendDataMessageHandler extends MessageHandler {

    public SendDataMessageHandler() {
        super();
    }

    @Override
    public boolean handleMessagesInBackground() {

        return true;
    }

    @Override
    public void handle(GameMessage message) {

        JsonObject parameterJson = message.getParameterJson();

        // Stays null unless serverType is GameServer or RoomServer.
        ServerConnection serverConnection = null;

        if (parameterJson.has("serverType")) {

            if (parameterJson.getString("serverType").equals("GameServer")) {

                serverConnection = this.gameServerConnection;

            } else if (parameterJson.getString("serverType").equals("RoomServer")) {

                serverConnection = this.roomServerConnection;
            }
        }

        // Handle join acceptance, join rejection, or player statuses depending on the data type.

        if (parameterJson.getString("type").equals("joinServerAccepted")) {

            if (serverConnection.isReconnecting()) {

                serverConnection.reconnectSucceeded();

            } else if (serverConnection.isConnecting()) {

                serverConnection.setConnecting(false);

                // A join acceptance counts only when clientUuid equals this app's uuid. On a
                // mismatch the event is reported to analytics and none of the server instance
                // details are stored.
                if (!parameterJson.getString("clientUuid").equals(AndroidUtils.getAppUuid())) {

                    // Log analytic event - we received a join acceptance which was not intended for this client.

                    Map<String, Object> userInfo = new HashMap<>();
                    userInfo.put("Source", "SendDataMessageHandler");
                    userInfo.put("Type", "SendDataMessageHandler");

                    this.analytics.trackEvent("Error", userInfo);

                } else {

                    serverConnection.setServerInstanceUuid(parameterJson.getString("serverInstanceUuid"));
                    serverConnection.setServerInstancePublicHost(parameterJson.getString("serverInstancePublicHost"));
                    serverConnection.setServerInstancePublicPort(parameterJson.getInt("serverInstancePublicPort"));

                    // Captured before setConnected(true), so ConnectedToServerNotification is
                    // posted only on the change from not connected to connected, not on a repeat
                    // acceptance.
                    boolean wasPreviouslyConnected = serverConnection.isConnected();
                    serverConnection.setConnected(true);

                    serverConnection.setSwitchingServers(false);

                    serverConnection.acknowledgedByServer();

                    if (!wasPreviouslyConnected) {

                        this.notificationCenter.postNotification("ConnectedToServerNotification", serverConnection, null);
                    }
                }
            }

        } else if (parameterJson.getString("type").equals("joinServerRejected")) {

            // A rejected reconnect disconnects. A rejected first connect instead clears both flags
            // and posts ServerConnectionRefusedNotification with userMessage, plus suggestedAction
            // and title when present.
            if (serverConnection.isReconnecting()) {

                serverConnection.disconnect(false);

            } else if (serverConnection.isConnecting()) {

                serverConnection.setConnecting(false);
                serverConnection.setConnected(false);

                Map<String, Object> userInfo = new HashMap<>();
                userInfo.put("userMessage", parameterJson.get("userMessage"));

                if (parameterJson.has("suggestedAction")) {

                    userInfo.put("suggestedAction", parameterJson.get("suggestedAction"));
                }

                if (parameterJson.has("title")) {

                    userInfo.put("title", parameterJson.get("title"));
                }

                this.notificationCenter.postNotification("ServerConnectionRefusedNotification", serverConnection, userInfo);
            }

        } else if (parameterJson.getString("type").equals("playerStatuses")) {

            // Player statuses come in the binary payload, not the parameters. The payload is
            // decoded as UTF-8, parsed as a JSON object and posted as a map with no sender.
            String payloadText = new String(message.getPayload(), Charset.forName("UTF-8"));

            JsonObject playerStatusesJson = new JsonObject(payloadText);

            Map<String, Object> playerStatuses = playerStatusesJson.toMap();

            this.notificationCenter.postNotification("FoundFriendStatusesNotification", null, playerStatuses);
        }
    }
}
