/*
 * Keeps one static interstitial ad for the whole app: loadFullPageAd replaces it with a new one
 * using the unit id from string resources and starts its request, and showFullPageAd displays it
 * once isFullPageAdLoaded is true.
 */
package me.dekh.bhai;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's one full-page ad, requested by the home screen and shown by the share screen.
 */
public class AdHelper {
    private static InterstitialAd fullPageAd;

    /**
     * Each call drops any earlier ad, whether or not it had loaded.
     */
    public static void loadFullPageAd(Context context) {
        fullPageAd = new InterstitialAd(context);
        fullPageAd.setAdUnitId(context.getString(R.string.interestial_id));
        fullPageAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * False until loadFullPageAd has run.
     */
    public static boolean isFullPageAdLoaded() {
        return fullPageAd != null && fullPageAd.isLoaded();
    }

    public static void showFullPageAd() {
        fullPageAd.show();
    }
}
