// Stand-in for AppLovin MAX (not available here): an interstitial loads at once; shown, it reports
// itself displayed and then hidden, with nothing on screen.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MaxAd ad;
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        ad = new MaxAd(MaxAdFormat.INTERSTITIAL, adUnitId);
    }

    public void loadAd() {
        handler.post(() -> {
            ready = true;
            listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        ready = false;
        handler.post(() -> listener.onAdDisplayed(ad));
        handler.post(() -> listener.onAdHidden(ad));
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** Amazon's bid or error for the next load; the stand-in serves its own ad either way. */
    public void setLocalExtraParameter(String key, Object value) {
    }
}
