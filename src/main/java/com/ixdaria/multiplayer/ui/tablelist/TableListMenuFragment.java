/*
 * Lists the tables of one room, whose id comes in the fragment arguments. Each resume asks the
 * multiplayer controller to join the room. The room-joined and tables-updated notifications then
 * reach roomJoined and roomTablesUpdated, which redraw the TableListView from the shared
 * multiplayer state, but only for this fragment's room. The options menu adds a new-table action
 * that opens the create-table screen.
 */
package com.ixdaria.multiplayer.ui.tablelist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerController;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.multiplayer.state.RoomInfo;
import com.ixdaria.multiplayer.ui.MultiplayerMenuFragment;
import com.ixdaria.multiplayer.ui.R;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.ArrayList;

/**
 * The tables of a room (argument RoomUniqueIdKey): joins the room and lists its tables, a tap on
 * one joins it; the menu action makes a new table in the room.
 */
public class TableListMenuFragment extends MultiplayerMenuFragment {
    /**
     * Argument key whose string value is the unique id of the room to show.
     */
    public static final String RoomUniqueIdKey = "RoomUniqueIdKey";

    protected MultiplayerController<?> multiplayerController;
    protected MultiplayerState multiplayerState;
    protected NotificationCenter notificationCenter;
    private String roomUniqueId;

    public TableListMenuFragment() {
        DependencyInjector.requestInjection(this, "MultiplayerController", "multiplayerController");
        DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");

        // Observers are added once, when the fragment is built. Each call pairs a handler method
        // of this class, given by name, with a notification name, so renaming a handler means
        // changing its string here.
        notificationCenter.addObserver(this, "roomJoined", "MultiplayerRoomJoinedNotification");
        notificationCenter.addObserver(this, "roomTablesUpdated", "MultiplayerRoomTablesUpdatedNotification");
    }

    @Override
    public void initializeWithArguments(Bundle arguments) {
        // Without this argument the id stays null and no room matches it. The title then falls
        // back to Tables, and every table update is ignored.
        roomUniqueId = arguments.getString(RoomUniqueIdKey);
    }

    @Override
    public int getLayoutId() {
        return R.layout.table_list_fragment;
    }

    @Override
    public String getTitle() {
        for (RoomInfo room : multiplayerState.getRooms()) {
            if (room.getUniqueId().equals(roomUniqueId)) {
                return room.getName();
            }
        }
        return "Tables";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the menu callbacks below are not called, and the new-table action
        // never shows.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.table_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionNewTable) {
            // The create-table screen class comes from the fragment factory, and the screen opens
            // with no arguments.
            showMenuActivity(fragmentFactory.getCreateTableClass(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The room's tables come with joining it (again, for a fresh list).
        multiplayerController.joinRoom(roomUniqueId);
    }

    public void roomJoined(Notification notification) {
        if (getView() != null) {
            // Clears tables left from an earlier listing before refilling, so a rejoin shows only
            // the tables the room has now.
            getTableListView().removeAllTables();
            roomTablesUpdated(notification);
        }
    }

    public void roomTablesUpdated(Notification notification) {
        RoomInfo room = multiplayerState.getCurrentRoom();
        // Updates are dropped while there is no view, before a current room is known, or when they
        // concern a room other than this fragment's.
        if (getView() != null && room != null && room.getUniqueId().equals(roomUniqueId)) {
            // The map's values are copied into a new list, in the map's iteration order.
            getTableListView().updateTables(new ArrayList<>(multiplayerState.getRoomTables().values()));
        }
    }

    public TableListView getTableListView() {
        // Only valid while the fragment has a view; both callers check that first.
        return getView().findViewById(R.id.tableListView);
    }

    public void setMultiplayerController(MultiplayerController<?> multiplayerController) {
        this.multiplayerController = multiplayerController;
    }

    public void setMultiplayerState(MultiplayerState multiplayerState) {
        this.multiplayerState = multiplayerState;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
}
