/* Stand-in for the Facebook Audience Network SDK (not available here): no ad ever fills. */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner view that stays empty, with no height. */
public class AdView extends FrameLayout {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Does nothing here; the SDK sends an ad request.
     */
    public void loadAd() {
    }
}
