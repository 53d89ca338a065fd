package com.ixdaria.android.api;

/**
 * The server APIs the app talks to; ApiClient gives each its base URL.
 */
public enum ApiType {
    Support,
    Account
}
