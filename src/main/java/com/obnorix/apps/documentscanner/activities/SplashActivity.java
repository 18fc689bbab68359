/*
 * Runs the launch screen. It starts loading a native ad, a Facebook interstitial and an AdMob
 * app-open ad, and keeps the start button disabled and dimmed for a fixed delay. When start is
 * pressed, it shows the app-open ad if one has loaded and moves to IndexActivity after that ad is
 * dismissed. Otherwise it opens IndexActivity at once and requests the interstitial. Either way
 * the splash activity finishes, so back does not return to it.
 */
package com.obnorix.apps.documentscanner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.obnorix.apps.documentscanner.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;
import com.scanlibrary.FacebookAdsInterstitialAd;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before the start button is enabled and the progress bar hidden.
     */
    private static final long SPLASH_DISPLAY_LENGTH = 4000;
    private Button imgStart;
    private ProgressBar progresr;
    private String TAG;
    public Boolean before;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        FacebookAdsInterstitialAd.loadNativeAd(SplashActivity.this, findViewById(R.id.native_banner_ad_container));
        imgStart = findViewById(R.id.imgStart);

        // Disabled, unclickable and half transparent until the delayed runnable below restores
        // each of these properties.
        imgStart.setEnabled(false);
        imgStart.setClickable(false);
        imgStart.setAlpha(0.5f);
        imgStart.setFocusable(false);
        progresr = findViewById(R.id.progresr);
        /* Enable the start button and hide the progress bar after a delay. */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imgStart.setEnabled(true);
                imgStart.setClickable(true);
                imgStart.setFocusable(true);
                imgStart.setAlpha(1.0f);
                progresr.setVisibility(View.GONE);
            }
        }, SPLASH_DISPLAY_LENGTH);
        FacebookAdsInterstitialAd.getDefaultInstance(this).loadFacebookInterstitial();
        initAppOpenAds();
    }

    /**
     * Stays null until the load callback delivers an ad; a failed load leaves it null, so start
     * takes the direct path.
     */
    AppOpenAd appOpenAd = null;

    /**
     * Chooses between showing the app-open ad and going straight to IndexActivity. Navigation
     * happens only after the ad's dismissal, so a press while the ad is on screen does not open
     * the next screen twice.
     */
    public void onclickStartHere(View view) {

        if (appOpenAd != null) {
            appOpenAd.show(SplashActivity.this, new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();

                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    Intent intent = new Intent(SplashActivity.this, IndexActivity.class);
                    BrandSafetyUtils.detectAdClick(intent, "com.google.ads");
                    safedk_SplashActivity_startActivity(SplashActivity.this, intent);
                    finish();
                }
            });
        } else {
            // Without a loaded app-open ad, the next screen is started first and the interstitial
            // is then requested over it.
            safedk_SplashActivity_startActivity(SplashActivity.this, new Intent(SplashActivity.this, IndexActivity.class));
            FacebookAdsInterstitialAd.getDefaultInstance(SplashActivity.this).showFbInterstitial();
            finish();
        }

    }

    /**
     * Initializes the mobile ads SDK and starts one app-open ad load in portrait orientation, with
     * no retry after a failure.
     */
    private void initAppOpenAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

            }
        });
        Log.e("TAG", "initAppOpenAds: ");
        // The callback is assigned before AppOpenAd.load so the load receives a non-null callback.
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                Log.e("TAG", "onAppOpenAdLoaded: ");
                appOpenAd = ad;
            }

            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                Log.e("TAG", "onAppOpenAdFailedToLoad: " + loadAdError.getMessage().toString());
            }
        };

        AppOpenAd.load(SplashActivity.this, getString(R.string.admob_app_open_ads), new AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Starts the given intent from the given activity after logging the call, and ignores a null
     * intent.
     */
    public static void safedk_SplashActivity_startActivity(SplashActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/obnorix/apps/documentscanner/activities/SplashActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
}
