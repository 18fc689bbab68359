/*
 * Audience Network helpers. A lazily created singleton for the whole process owns one
 * interstitial, which callers preload and later show. The static methods create a new native
 * banner or banner ad on every call. The singleton is built on the application context, so it does
 * not keep the activity that first asked for it.
 */
package com.scanlibrary;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;

/**
 * The app's Audience Network wrapper: one shared interstitial, plus native and banner ads put
 * into the layouts that screens hand in. Showing never waits for an ad that has not loaded.
 */
public class FacebookAdsInterstitialAd {

    private static final String INTERSTITIAL_PLACEMENT = "interstitial-placement";
    private static final String NATIVE_PLACEMENT = "native-banner-placement";
    private static final String BANNER_PLACEMENT = "banner-placement";

    private static FacebookAdsInterstitialAd defaultInstance;
    private final InterstitialAd interstitialAd;

    private FacebookAdsInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context, INTERSTITIAL_PLACEMENT);
    }

    /**
     * Synchronized so that two threads cannot each build an instance. After the first call the
     * context argument is ignored.
     */
    public static synchronized FacebookAdsInterstitialAd getDefaultInstance(Context context) {
        if (defaultInstance == null) {
            defaultInstance = new FacebookAdsInterstitialAd(context.getApplicationContext());
        }
        return defaultInstance;
    }

    public void loadFacebookInterstitial() {
        // Skips a new request while a loaded ad is waiting, so repeated preloads do not replace
        // it.
        if (!interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    /** Shows the interstitial when one has loaded, otherwise asks for the next one. */
    public void showFbInterstitial() {
        // When nothing has loaded, this call only starts a load and the user sees no ad. A later
        // call can then show it.
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd();
        }
    }

    public static void loadNativeAd(Context context, NativeAdLayout layout) {
        new NativeBannerAd(context, NATIVE_PLACEMENT).loadAd();
    }

    public static void mLoadFbBanner(Activity activity, FrameLayout container) {
        // A banner 50 dp high, added without clearing the container first (AdClass.load clears
        // it), so each call adds one more view.
        AdView adView = new AdView(activity, BANNER_PLACEMENT, AdSize.BANNER_HEIGHT_50);
        container.addView(adView);
        adView.loadAd();
    }
}
