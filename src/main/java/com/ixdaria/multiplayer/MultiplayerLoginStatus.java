/*
 * Outcomes that MultiplayerLoginController reports to its login handlers.
 */
package com.ixdaria.multiplayer;

public enum MultiplayerLoginStatus {
    Success,
    LoginError,
    ServiceAccountError,
    ConnectionError
}
