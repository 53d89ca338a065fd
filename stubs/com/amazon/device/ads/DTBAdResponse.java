// Stand-in for the Amazon Publisher Services SDK (not available here): there are no Amazon bids.
package com.amazon.device.ads;

import java.util.List;

public class DTBAdResponse {
    final List<DTBAdSize> ads;
    final String bidInfo;
    final String pricePoint;

    DTBAdResponse(List<DTBAdSize> ads, String bidInfo, String pricePoint) {
        this.ads = ads;
        this.bidInfo = bidInfo;
        this.pricePoint = pricePoint;
    }

    public List<DTBAdSize> getDTBAds() {
        return ads;
    }
}
