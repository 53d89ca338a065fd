// Stand-in for the Amazon Publisher Services SDK (not available here): there are no Amazon bids.
package com.amazon.device.ads;

public class SDKUtilities {
    public static String getBidInfo(DTBAdResponse adResponse) {
        return adResponse.bidInfo;
    }

    public static String getPricePoint(DTBAdResponse adResponse) {
        return adResponse.pricePoint;
    }
}
