package com.ixdaria.multiplayer.ui;

import com.ixdaria.dependencies.DependencyInjector;

/**
 * Leads the player through the multiplayer screens. So far it only keeps what the connection
 * controller tells it: the flow to follow (a new account first sees its account setup) and that
 * the multiplayer menu is to be shown once loaded. Registered as "MultiplayerNavController".
 */
public class MultiplayerNavController {

    public enum MultiplayerNavigationFlow {
        Default,
        NewAccount,
        NewAccountLoginOnly
    }

    private MultiplayerNavigationFlow navigationFlow = MultiplayerNavigationFlow.Default;
    private boolean showPending;

    public MultiplayerNavController() {
        DependencyInjector.registerObject(this, "MultiplayerNavController");
    }

    public void setNavigationFlow(MultiplayerNavigationFlow navigationFlow) {
        this.navigationFlow = navigationFlow;
    }

    public MultiplayerNavigationFlow getNavigationFlow() {
        return navigationFlow;
    }

    /**
     * The multiplayer menu is to come up as soon as it can.
     */
    public void showWhenLoaded() {
        showPending = true;
    }

    public boolean isShowPending() {
        return showPending;
    }
}
