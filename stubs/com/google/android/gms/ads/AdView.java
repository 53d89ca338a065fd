// Stand-in for the Google Mobile Ads SDK (AdMob; not available here): the banner is a plain
// placeholder that reports itself loaded, and says so while its refreshes are paused.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private AdSize adSize = AdSize.BANNER;
    private ResponseInfo responseInfo;
    private boolean paused;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
    }

    /**
     * Always reports loaded, never onAdFailedToLoad, and skips the Google SDK's
     * IllegalStateException when the ad unit ID is unset.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            responseInfo = new ResponseInfo();
            showState();
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void pause() {
        paused = true;
        showState();
    }

    public void resume() {
        paused = false;
        showState();
    }

    public void destroy() {
        adListener = null;
        responseInfo = null;
    }

    private void showState() {
        setText(String.format("AdMob ad %s%s", adSize, paused ? " (paused)" : ""));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The listener is kept but never called, since no paid event fires in this stub.
     */
    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
