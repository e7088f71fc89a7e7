// Stand-in for the ad SDK's full-page InterstitialAd: the ad service is not rebuilt. It counts as
// loaded from loadAd until show(), which shows nothing; no network and no ad content.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Counts as loaded at once, while the SDK loads only after an asynchronous fetch succeeds.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
