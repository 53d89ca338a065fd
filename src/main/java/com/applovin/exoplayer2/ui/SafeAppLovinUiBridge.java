/*
 * Wraps construction of l$1 in a static method that first writes one debug log line and then
 * returns a new l$1 built from the same three arguments, unchanged and in order.
 */
package com.applovin.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.safedk.android.utils.Logger;

public class SafeAppLovinUiBridge {
    public static l$1 com_applovin_exoplayer2_ui_l$1_defaultWebViewClient2(l webViewHost, Context context, AttributeSet attributeSet) {
        Logger.d("AppLovinNetwork|SafeDK: Partial-Network> Lcom/applovin/exoplayer2/ui/SafeAppLovinUiBridge;->com_applovin_exoplayer2_ui_l$1_defaultWebViewClient2(Lcom/applovin/exoplayer2/ui/l;Landroid/content/Context;Landroid/util/AttributeSet;)Lcom/applovin/exoplayer2/ui/l$1;");
        return new l$1(webViewHost, context, attributeSet);
    }
}
