/* Stand-in for the Facebook Audience Network SDK (not available here): no ad ever fills. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A banner view that stays empty. */
public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
