/*
 * Builds the main menu's buttons from the shared multiplayer state: one play-now button per
 * matchmaking pool, one per room, then Friends and Account. It observes the rooms and pools
 * notifications and rebuilds the whole list on each of them and when its view is created. While no
 * view exists, rebuilds are skipped.
 */
package com.ixdaria.multiplayer.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaria.android.view.GameMenuButton;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerController;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.multiplayer.state.RoomInfo;
import com.ixdaria.multiplayer.ui.tablelist.TableListMenuFragment;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

/**
 * The multiplayer main menu: play now in each matchmaking pool, the tables of each room, friends
 * and the account. Backing out of it leaves multiplayer.
 */
public class MultiplayerMainMenuFragment extends MultiplayerMenuFragment {

    protected MultiplayerController<?> multiplayerController;
    protected MultiplayerState multiplayerState;
    protected NotificationCenter notificationCenter;

    public MultiplayerMainMenuFragment() {
        DependencyInjector.requestInjection(this, "MultiplayerController", "multiplayerController");
        DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");

        // Observers are added in the constructor, before any view exists, so updateButtons has to
        // check for a view.
        notificationCenter.addObserver(this, "roomsOrPoolsAvailable", "MultiplayerRoomsAvailableNotification");
        notificationCenter.addObserver(this, "roomsOrPoolsAvailable", "MultiplayerPoolsAvailableNotification");
    }

    @Override
    public int getLayoutId() {
        return R.layout.multiplayer_main_menu_fragment;
    }

    @Override
    public String getTitle() {
        return "Multiplayer";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds from whatever the state already holds, since notifications that came before the
        // view existed built nothing.
        updateButtons();
    }

    /**
     * Both notifications lead here. The notification's contents are unused, because the buttons
     * are rebuilt from multiplayerState.
     */
    public void roomsOrPoolsAvailable(Notification notification) {
        updateButtons();
    }

    protected void updateButtons() {
        // A notification can arrive before onViewCreated or after the view is gone; with no view
        // there is nothing to build.
        if (getView() == null) {
            return;
        }
        ViewGroup buttons = getView().findViewById(R.id.layoutMenuButtons);
        // Clearing first keeps rebuilds from stacking buttons. With 2 pools and 3 rooms, the
        // layout holds 2 + 3 + 2 = 7 buttons after each call.
        buttons.removeAllViews();

        for (final RoomInfo pool : multiplayerState.getPools()) {
            // Joins at once, so the button has no arrow. The pool's description goes back to
            // joinPool as the server sent it.
            addButton(buttons, "Play Now: " + pool.getName(), false, v -> multiplayerController.joinPool(pool.toMap()));
        }
        for (final RoomInfo room : multiplayerState.getRooms()) {
            addButton(buttons, room.getName(), true, v -> {
                Bundle arguments = new Bundle();
                // The room's id reaches the table list under
                // TableListMenuFragment.RoomUniqueIdKey.
                arguments.putString(TableListMenuFragment.RoomUniqueIdKey, room.getUniqueId());
                // The class comes from the factory, so a game with its own factory shows its own
                // table list.
                showMenuActivity(fragmentFactory.getTableListClass(), arguments);
            });
        }
        // Friends and Account always come last, after every pool and room.
        addButton(buttons, "Friends", true, v -> showMenuActivity(fragmentFactory.getFriendsClass(), null));
        addButton(buttons, "Account", true, v -> showMenuActivity(fragmentFactory.getAccountClass(), null));
    }

    private void addButton(ViewGroup buttons, String title, boolean hasArrow, View.OnClickListener listener) {
        GameMenuButton button = new GameMenuButton(getActivity());
        button.setText(title);
        // The arrow marks buttons that open another menu rather than act at once.
        button.setArrow(hasArrow);
        button.setOnClickListener(listener);
        // Each button spans the layout's width and is as tall as its content.
        buttons.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Target of the "MultiplayerController" injection request made in the constructor.
     */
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
