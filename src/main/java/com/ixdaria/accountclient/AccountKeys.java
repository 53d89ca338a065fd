package com.ixdaria.accountclient;

/**
 * Settings of the account client kept in the key-value store.
 */
public class AccountKeys {
    /** Stored as an ordinal under "ASAccountFriendNotificationsShownKey". */
    public enum FriendNotificationsShown {
        Always,
        InApp,
        InMultiplayer,
        Never
    }
}
