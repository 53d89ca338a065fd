// Stand-in for AppLovin's bundled player UI (not available here): the obfuscated view and its web
// view client that the SafeDK bridge builds, named only.
package com.applovin.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

public class l {
}

class l$1 {
    l$1(l webViewHost, Context context, AttributeSet attributeSet) {
    }
}
