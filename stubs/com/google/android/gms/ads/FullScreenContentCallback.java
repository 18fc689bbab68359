/* Stand-in for the Google Mobile Ads SDK (not available here): no ad ever fills. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
