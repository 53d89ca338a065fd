// Stand-in for the Unity Ads SDK (not available here): no ads are served, so the consent metadata
// has nothing to apply to.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {
    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
    }

    public void commit() {
    }
}
