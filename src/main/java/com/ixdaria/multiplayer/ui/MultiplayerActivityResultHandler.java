package com.ixdaria.multiplayer.ui;

/**
 * Injected into MultiplayerMenuActivity as "MultiplayerActivityResultHandler"; the menus' activity
 * results go to their fragments (onMultiplayerMenuActivityResult) and, as "ActivityGotResult", to
 * the sign-in, so nothing is left for it to do.
 */
public class MultiplayerActivityResultHandler {
}
