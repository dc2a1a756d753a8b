// Stand-in for the ads library's InterstitialAd, an ad service: loadAd makes the ad loaded at
// once; show() counts the showing, and the ad is then closed at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;
    public int shown;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Counts a showing even when nothing is loaded; the library shows nothing then.
     */
    public void show() {
        loaded = false;
        shown++;
        if (listener != null) listener.onAdClosed();
    }
}
