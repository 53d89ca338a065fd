/*
 * Turns a rooms-available message into RoomInfo objects and stores them in the shared multiplayer
 * state. It then posts a notification so that observers, such as the main menu, rebuild from that
 * state.
 */
package com.ixdaria.multiplayer.handler;

import com.ixdaria.multiplayer.state.RoomInfo;
import com.galroren.json.JsonArray;

import java.util.ArrayList;
import java.util.List;

import com.ixdaria.multiplayer.GameMessage;

/**
 * Handles "rooms available" {rooms: [RoomInfo...]}: keeps the list and posts "MultiplayerRoomsAvailableNotification".
 */
public class RoomsAvailableMessageHandler extends MessageHandler {

    @Override
    public void handle(GameMessage message) {
        // The rooms are stored before the notification is posted, because observers read them from
        // multiplayerState and not from the notification.
        multiplayerState.setRooms(RoomsAvailableMessageHandler.readRooms(message.getParameterJson().getJsonArray("rooms")));
        notificationCenter.postNotification("MultiplayerRoomsAvailableNotification", multiplayerState, null);
    }

    /**
     * Builds one RoomInfo per array element, in order. An empty array gives an empty list.
     */
    static List<RoomInfo> readRooms(JsonArray array) {
        List<RoomInfo> rooms = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            rooms.add(new RoomInfo(array.getJsonObject(i)));
        }
        return rooms;
    }
}
