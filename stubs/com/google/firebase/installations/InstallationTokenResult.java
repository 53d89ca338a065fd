// Stand-in for the Firebase Installations SDK (not available here).
package com.google.firebase.installations;

public abstract class InstallationTokenResult {
    public abstract String getToken();
}
