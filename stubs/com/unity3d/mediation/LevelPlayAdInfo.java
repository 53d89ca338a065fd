// Stand-in for Unity LevelPlay (not available here): an ad the stand-in served itself (no mediated
// network, no auction), which earned nothing.
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private final String adUnitId;
    private final String adFormat;

    public LevelPlayAdInfo(String adUnitId, String adFormat) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getAdNetwork() {
        return "ironSource";
    }

    public String getCreativeId() {
        return null;
    }

    public String getAuctionId() {
        return null;
    }

    public double getRevenue() {
        return 0;
    }
}
