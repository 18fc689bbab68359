/* Stand-in for the Facebook Audience Network SDK (not available here): no ad ever fills. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    /** Requests an ad; none ever arrives. */
    public void loadAd() {
    }

    /**
     * Always false here; the SDK's turns true once loaded.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
