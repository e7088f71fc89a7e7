// Stand-in for the MoPub ad SDK's MoPubView: the ad service is not rebuilt. A plain empty View that
// a layout can hold; loadAd only records that the unit was requested, with no network and no ad,
// and destroy that it was released.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MoPubView extends View {
    public String adUnitId;
    public boolean loaded;
    public boolean destroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Sets loaded at once with no callback, while the SDK fetches asynchronously and reports the
     * result through its banner listener.
     */
    public void loadAd() {
        loaded = true;
    }

    public void destroy() {
        destroyed = true;
    }
}
