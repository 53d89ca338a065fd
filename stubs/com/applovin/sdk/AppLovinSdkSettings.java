// Stand-in for the AppLovin SDK (not available here): the stand-in's ads play no sound, so mute
// has nothing to apply to. Verbose logging is a setting kept for the debug screen's switch.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean verboseLogging;

    public void setMuted(boolean muted) {
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
