// Stand-in for the ad SDK's banner AdView: the ad service is not rebuilt. A plain empty View that a
// layout can hold; loadAd only records the request, with no network and no ad content.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /**
     * Empty here, while the SDK's AdView pauses its ad processing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
