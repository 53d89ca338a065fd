// Stand-in for Unity LevelPlay (not available here): an interstitial loads at once; shown, it
// reports itself displayed and then closed, with nothing on screen.
package com.unity3d.mediation.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayInterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LevelPlayAdInfo adInfo;
    private LevelPlayInterstitialAdListener listener;
    private boolean ready;

    public LevelPlayInterstitialAd(String adUnitId) {
        adInfo = new LevelPlayAdInfo(adUnitId, "INTERSTITIAL");
    }

    public void loadAd() {
        handler.post(() -> {
            ready = true;
            listener.onAdLoaded(adInfo);
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        ready = false;
        handler.post(() -> listener.onAdDisplayed(adInfo));
        handler.post(() -> listener.onAdClosed(adInfo));
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        this.listener = listener;
    }
}
