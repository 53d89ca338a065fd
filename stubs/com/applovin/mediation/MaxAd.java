// Stand-in for AppLovin MAX (not available here): an ad the stand-in served itself (no mediated
// network), which earned nothing.
package com.applovin.mediation;

public class MaxAd {
    private final MaxAdFormat format;
    private final String adUnitId;

    public MaxAd(MaxAdFormat format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getCreativeId() {
        return null;
    }

    public double getRevenue() {
        return 0;
    }
}
