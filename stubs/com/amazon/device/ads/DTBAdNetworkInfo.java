// Stand-in for the Amazon Publisher Services SDK (not available here): there are no Amazon bids.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    public DTBAdNetworkInfo(DTBAdNetwork adNetwork) {
    }
}
