// Stand-in for AppLovin MAX (not available here).
package com.applovin.mediation;

public enum MaxAdFormat {
    BANNER("BANNER"), INTERSTITIAL("INTER");

    private final String label;

    MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
