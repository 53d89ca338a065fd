// Stand-in for AppLovin's bundled player UI (not available here): the obfuscated view and its web
// view client that the SafeDK bridge builds, named only.
package com.applovin.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

public class l_2 {
}

class l_2$1 {
    l_2$1(l_2 webViewHost, Context context, AttributeSet attributeSet) {
    }
}
