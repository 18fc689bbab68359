/* Stand-in for the Facebook Audience Network SDK (not available here): no ad ever fills. */
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd {

    public NativeBannerAd(Context context, String placementId) {
    }

    /** Requests an ad; none ever arrives, so the layout it was meant for stays empty. */
    public void loadAd() {
    }
}
