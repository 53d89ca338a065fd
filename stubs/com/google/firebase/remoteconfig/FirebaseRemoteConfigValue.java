// Stand-in for the Firebase Remote Config SDK (not available here).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final int source;

    FirebaseRemoteConfigValue(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }
}
