/*
 * Names the dialogs that multiplayer can ask to show.
 */
package com.ixdaria.multiplayer;

public enum MultiplayerDialogType {
    Login,
    OutOfTokens,
    GDPRConsent
}
