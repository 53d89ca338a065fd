// Stand-in for the Vungle SDK (not available here): no ads are served, so the privacy settings have
// nothing to apply to.
package com.vungle.ads;

public class VunglePrivacySettings {
    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
    }

    public static void setCCPAStatus(boolean optIn) {
    }
}
