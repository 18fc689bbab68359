/*
 * Builds a Google Mobile Ads AdView sized as an anchored adaptive banner for the full screen
 * width, puts it in place of whatever the container held, and starts a load. Both public entry
 * points use the same load method and differ only in the unit ID. The container is hidden once a
 * load fails.
 */
package com.scanlibrary;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * The app's AdMob wrapper: puts an ad view into a screen's ad container and collapses the
 * container when no ad loads.
 */
public class AdClass {

    private static final String BANNER_UNIT = "banner-ad-unit";
    private static final String NATIVE_UNIT = "native-ad-unit";

    public static void loadBanner(Activity activity, FrameLayout container) {
        load(activity, container, BANNER_UNIT);
    }

    public static void mLoadAdmobSmallNativeAdvanced(Activity activity, FrameLayout container) {
        load(activity, container, NATIVE_UNIT);
    }

    private static void load(Activity activity, final FrameLayout container, String unitId) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(unitId);
        float density = activity.getResources().getDisplayMetrics().density;
        // The adaptive size call takes the width in dp: 1080 px at density 3.0 gives 360.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity,
                (int) (activity.getResources().getDisplayMetrics().widthPixels / density)));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Nothing in this class makes the container visible again, so a later successful
                // load stays hidden.
                container.setVisibility(View.GONE);
            }
        });
        // Clearing first means repeated calls leave exactly one ad view in the container.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
