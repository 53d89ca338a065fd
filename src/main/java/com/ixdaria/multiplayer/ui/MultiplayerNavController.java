package com.ixdaria.multiplayer.ui;

import android.app.Activity;
import android.os.Bundle;

import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.multiplayer.MultiplayerController;
import com.ixdaria.multiplayer.MultiplayerState;
import com.ixdaria.multiplayer.MultiplayerUiDelegate;
import com.ixdaria.notification.Notification;
import com.ixdaria.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Leads the player through the multiplayer screens. Only one MultiplayerMenuActivity runs at a
 * time (each menu replaces the last), so the menus the player went through are kept here as a
 * back stack: back shows the previous one again, and backing out of the first leaves
 * multiplayer. Add tokens and invite friends are standalone menus over the table, kept off the
 * stack. The menus close while the player sits at a table and come back when the table is left.
 * Registered as "MultiplayerNavController".
 */
public class MultiplayerNavController {

    public enum MultiplayerNavigationFlow {
        Default,
        NewAccount,
        NewAccountLoginOnly
    }

    private static class BackstackEntry {
        final Class<? extends MultiplayerMenuFragment> fragmentClass;
        final Bundle arguments;

        BackstackEntry(Class<? extends MultiplayerMenuFragment> fragmentClass, Bundle arguments) {
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }
    }

    private MultiplayerNavigationFlow navigationFlow = MultiplayerNavigationFlow.Default;
    private boolean showPending;
    private final List<BackstackEntry> backstack = new ArrayList<>();
    private MultiplayerMenuActivity currentMenuActivity;

    private NotificationCenter notificationCenter;
    private MultiplayerState multiplayerState;
    private MultiplayerController<?> multiplayerController;
    private MultiplayerUiDelegate<?> multiplayerUIDelegate;
    private MultiplayerMenuFragmentFactory fragmentFactory;
    private Activity currentActivity;

    public MultiplayerNavController() {
        DependencyInjector.requestInjection(this, "NotificationCenter", "notificationCenter");
        DependencyInjector.requestInjection(this, "MultiplayerState", "multiplayerState");
        DependencyInjector.requestInjection(this, "MultiplayerController", "multiplayerController");
        DependencyInjector.requestInjection(this, "MultiplayerUIDelegate", "multiplayerUIDelegate");
        DependencyInjector.requestInjection(this, "MultiplayerMenuFragmentFactory", "fragmentFactory");
        DependencyInjector.requestInjection(this, "CurrentActivity", "currentActivity");
        DependencyInjector.registerObject(this, "MultiplayerNavController");

        notificationCenter.addObserver(this, "roomsOrPoolsAvailable", "MultiplayerRoomsAvailableNotification");
        notificationCenter.addObserver(this, "roomsOrPoolsAvailable", "MultiplayerPoolsAvailableNotification");
        notificationCenter.addObserver(this, "tableJoined", "MultiplayerTableJoinedNotification");
        notificationCenter.addObserver(this, "currentTableUpdated", "MultiplayerCurrentTableUpdatedNotification");
        notificationCenter.addObserver(this, "multiplayerDidExit", "ExitMultiplayerNotification");
    }

    public void setNavigationFlow(MultiplayerNavigationFlow navigationFlow) {
        this.navigationFlow = navigationFlow;
    }

    public MultiplayerNavigationFlow getNavigationFlow() {
        return navigationFlow;
    }

    /**
     * The multiplayer menu is to come up as soon as the rooms are loaded (at once for a login
     * only, which loads none). The progress shown while connecting goes then.
     */
    public void showWhenLoaded() {
        showPending = true;
        showIfLoaded();
    }

    public boolean isShowPending() {
        return showPending;
    }

    public void roomsOrPoolsAvailable(Notification notification) {
        showIfLoaded();
    }

    private void showIfLoaded() {
        boolean loginOnly = navigationFlow == MultiplayerNavigationFlow.NewAccountLoginOnly;
        if (!showPending || currentActivity == null || (!loginOnly && multiplayerState.getRooms().isEmpty())) {
            return;
        }
        showPending = false;
        multiplayerUIDelegate.hideModalProgress();
        backstack.clear();

        // A new account sets up its player (the account setup) first, over the main menu unless
        // it only logged in.
        if (!loginOnly) {
            MultiplayerMenuActivity.showMenuActivity(currentActivity, fragmentFactory.getMainMenuClass(), null, true);
        }
        if (navigationFlow != MultiplayerNavigationFlow.Default && fragmentFactory.getEditProfileClass() != null) {
            MultiplayerMenuActivity.showMenuActivity(currentActivity, fragmentFactory.getEditProfileClass(), null, true);
        }
    }

    public void registerOnBackstack(Class<? extends MultiplayerMenuFragment> fragmentClass, Bundle arguments) {
        backstack.add(new BackstackEntry(fragmentClass, arguments));
    }

    /**
     * Back from a menu on the stack shows the one before it; from the first menu it leaves
     * multiplayer (a login only just closes). Standalone menus just close.
     *
     * @return true when the back press was handled here and the activity stays
     */
    public boolean onBackPressed(MultiplayerMenuActivity activity) {
        int top = backstack.size() - 1;
        if (top < 0 || activity.getFragment() == null || backstack.get(top).fragmentClass != activity.getFragment().getClass()) {
            return false;
        }
        backstack.remove(top);
        if (top > 0) {
            BackstackEntry previous = backstack.get(top - 1);
            MultiplayerMenuActivity.showMenuActivity(activity, MultiplayerMenuActivity.class, previous.fragmentClass, previous.arguments, false, true);
            return true;
        }
        if (navigationFlow == MultiplayerNavigationFlow.NewAccountLoginOnly) {
            navigationFlow = MultiplayerNavigationFlow.Default;
        } else {
            multiplayerController.disconnectMultiplayer();
        }
        return false;
    }

    public boolean onUpPressed(MultiplayerMenuActivity activity) {
        return onBackPressed(activity);
    }

    /**
     * A multiplayer menu activity shown while multiplayer isn't running (it was disconnected
     * meanwhile) is to close at once. A login only runs without a connection, and a menu shown
     * outside multiplayer (no menus on the stack: the options' player image chooser) stays.
     */
    public boolean exitMultiplayerIfDisconnected() {
        if (navigationFlow != MultiplayerNavigationFlow.NewAccountLoginOnly && !backstack.isEmpty() && !multiplayerController.isMultiplayerActive()) {
            backstack.clear();
            return true;
        }
        return false;
    }

    /**
     * Shows the last menu of the stack again (the main menu when there is none), unless a menu is
     * up already.
     */
    public void showMultiplayerMenu() {
        if (currentMenuActivity != null || currentActivity == null) {
            return;
        }
        if (backstack.isEmpty()) {
            MultiplayerMenuActivity.showMenuActivity(currentActivity, fragmentFactory.getMainMenuClass(), null, true);
        } else {
            BackstackEntry top = backstack.get(backstack.size() - 1);
            MultiplayerMenuActivity.showMenuActivity(currentActivity, MultiplayerMenuActivity.class, top.fragmentClass, top.arguments, false, false);
        }
    }

    /**
     * The player left a table for a pool, which seats it again when a table is found.
     */
    public void returnToMultiplayerMenuWithPoolAwaiting() {
        showMultiplayerMenu();
    }

    /**
     * Back to the main menu (the room was closed), dropping the menus after it.
     */
    public void navigateMultiplayerToMainMenu() {
        backstack.clear();
        if (currentMenuActivity != null) {
            MultiplayerMenuActivity.showMenuActivity(currentMenuActivity, fragmentFactory.getMainMenuClass(), null, true);
        }
    }

    public void showAddTokens() {
        showStandalone(fragmentFactory.getAddTokensClass());
    }

    public void showInviteFriends() {
        showStandalone(fragmentFactory.getInviteFriendsClass());
    }

    private void showStandalone(Class<? extends MultiplayerMenuFragment> fragmentClass) {
        if (currentActivity != null) {
            MultiplayerMenuActivity.showMenuActivity(currentActivity, fragmentClass, null, false);
        }
    }

    /**
     * Closes the menu on screen (the table or the game shows instead).
     */
    public void hideStandaloneActivities() {
        if (currentMenuActivity != null) {
            currentMenuActivity.finish();
            currentMenuActivity = null;
        }
    }

    /**
     * The table shows instead of the menus; the create table menu is done with.
     */
    public void tableJoined(Notification notification) {
        int top = backstack.size() - 1;
        if (top >= 0 && backstack.get(top).fragmentClass == fragmentFactory.getCreateTableClass()) {
            backstack.remove(top);
        }
        hideStandaloneActivities();
    }

    /**
     * Leaving the table (or being taken off it) brings the menus back while still connected.
     */
    public void currentTableUpdated(Notification notification) {
        if (multiplayerState.getCurrentTable() == null && notification.getUserInfoKey("MultiplayerTableUuidUserInfoKey") != null
                && multiplayerController.isMultiplayerActive()) {
            showMultiplayerMenu();
        }
    }

    public void multiplayerDidExit(Notification notification) {
        showPending = false;
        navigationFlow = MultiplayerNavigationFlow.Default;
        backstack.clear();
        hideStandaloneActivities();
    }

    public MultiplayerMenuActivity getCurrentMenuActivity() {
        return currentMenuActivity;
    }

    public void setCurrentMenuActivity(MultiplayerMenuActivity currentMenuActivity) {
        this.currentMenuActivity = currentMenuActivity;
    }

    public void setNotificationCenter(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }

    public void setMultiplayerState(MultiplayerState multiplayerState) {
        this.multiplayerState = multiplayerState;
    }

    public void setMultiplayerController(MultiplayerController<?> multiplayerController) {
        this.multiplayerController = multiplayerController;
    }

    public void setMultiplayerUIDelegate(MultiplayerUiDelegate<?> multiplayerUIDelegate) {
        this.multiplayerUIDelegate = multiplayerUIDelegate;
    }

    public void setFragmentFactory(MultiplayerMenuFragmentFactory fragmentFactory) {
        this.fragmentFactory = fragmentFactory;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
