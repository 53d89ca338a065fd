// Stand-in for the Amazon Publisher Services SDK (not available here): there are no Amazon bids.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError(" + message + ")";
    }
}
