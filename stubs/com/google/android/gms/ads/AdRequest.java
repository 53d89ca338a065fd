// Stand-in for the Google Mobile Ads SDK (AdMob; not available here): the stand-in serves its own
// placeholder, so network extras have no network to go to.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
