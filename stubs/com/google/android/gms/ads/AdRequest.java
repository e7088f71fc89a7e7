// Stand-in for the ad SDK's AdRequest: the ad service is not rebuilt. It carries no targeting and
// fetches nothing.
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * Has only build(), unlike the SDK's Builder, which also takes keywords and other options.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
