// Stand-in for the Amazon Publisher Services SDK (not available here): there are no Amazon bids.
package com.amazon.aps.ads;

public class ApsAd {
    private final String bidId;
    private final String crid;
    private final String impressionUrl;

    public ApsAd(String bidId, String crid, String impressionUrl) {
        this.bidId = bidId;
        this.crid = crid;
        this.impressionUrl = impressionUrl;
    }

    public String getBidId() {
        return bidId;
    }

    public String getCrid() {
        return crid;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }
}
