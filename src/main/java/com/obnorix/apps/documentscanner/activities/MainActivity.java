/*
 * Hosts the scanner's main screen, where a camera tab and a gallery tab swap fragments into one
 * container. A gallery callback registered with the application leads from the folder list into
 * one folder, then into a single picture. Every swap goes through changeFragment, which posts a
 * replace transaction and records its tag in CurrentTag. That tag later decides both when a tab
 * click does nothing and where a back press leads. The last opened folder is kept so that going
 * back from a picture can rebuild the folder view, and a banner ad loads only when a network is
 * available.
 */
package com.obnorix.apps.documentscanner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obnorix.apps.documentscanner.R;
import com.obnorix.apps.documentscanner.fragments.CameraFragment;
import com.obnorix.apps.documentscanner.fragments.GalleryFragment;
import com.obnorix.apps.documentscanner.fragments.SubGalleryFragment;
import com.obnorix.apps.documentscanner.gallery.fragments.pictureBrowserFragment;
import com.obnorix.apps.documentscanner.interfaces.SubGallery;
import com.obnorix.apps.documentscanner.utils.Constants;
import com.obnorix.apps.documentscanner.utils.MyApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.safedk.android.utils.Logger;
import com.scanlibrary.FacebookAdsInterstitialAd;

public class MainActivity extends AppCompatActivity {

    /**
     * Tab views; the click listener colours the tapped one as selected and resets the other to
     * unselected.
     */
    private ConstraintLayout cameraLayout;
    private ConstraintLayout galleryLayout;
    /**
     * Name and path of the last folder opened through onGalleryClick, reused by onBackPressed to
     * rebuild SubGalleryFragment when leaving a single picture.
     */
    private String lastFolderName;
    private String lastPictureFolderPath;
    /**
     * Tag of the fragment most recently committed by changeFragment; it starts empty so the first
     * tab click always passes its same-tab check.
     */
    private String CurrentTag = "";
    /**
     * Optional "path" extra from the launching intent; when set it becomes the "path" argument of
     * the camera and picture fragments.
     */
    private String folderPath = null;
    /**
     * Kept in a field so onDestroy can tell whether the application still holds this activity's
     * callback.
     */
    private SubGallery subGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        /**
         * Banner Ads
         * */
        if (Constants.isNetworkConnectionAvailable(this)) {
            try {
                // Calling run() rather than start() executes the lambda on the calling thread, so
                // the ad view is created and attached on the UI thread during onCreate.
                new Thread(() -> {
                    FrameLayout container = findViewById(R.id.adView);
                    // The completion listener is empty; the banner is built and loaded without
                    // waiting for initialization to finish.
                    MobileAds.initialize(this, initializationStatus -> {
                    });
                    AdView mAdView = new AdView(this);
                    mAdView.setAdUnitId(getString(R.string.admob_banner));
                    container.addView(mAdView);
                    loadBanner(mAdView);
                }).run();
            } catch (Exception e) {

            }
        } else {
            // Without a network the ad container is hidden so it takes no space.
            findViewById(R.id.adView).setVisibility(View.GONE);
        }
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().getExtras() != null) {
            folderPath = getIntent().getExtras().getString("path");
        }

        galleryLayout = findViewById(R.id.tab_gallery);
        cameraLayout = findViewById(R.id.tab_camera);

        galleryLayout.setOnClickListener(listener);
        cameraLayout.setOnClickListener(listener);

        // Simulates a tap so the camera tab is coloured as selected and CameraFragment is shown at
        // start.
        cameraLayout.performClick();


        ((MyApplication) getApplicationContext()).setSubGallery(subGallery = new SubGallery() {
            // Folder tap: remembers the folder for later back navigation, then shows its contents
            // in SubGalleryFragment under the "subGallery" tag.
            @Override
            public void onGalleryClick(String mGalleryFolderPath, String folderName) {
                lastPictureFolderPath = mGalleryFolderPath;
                lastFolderName = folderName;
                Bundle args = new Bundle();
                args.putString("folderPath", lastPictureFolderPath);
                args.putString("folderName", lastFolderName);
                SubGalleryFragment fragment = new SubGalleryFragment();
                fragment.setArguments(args);

                changeFragment(fragment, "subGallery");
            }

            // Picture tap: the caller supplies the ready fragment, shown under "subGalleryItem", a
            // tag for which changeFragment adds the "path" argument when folderPath is set.
            @Override
            public void onSubGalleryClick(ImageView imageView, String path, pictureBrowserFragment mFragment) {
                changeFragment(mFragment, "subGalleryItem");
            }

        });

    }

    /** The application hands gallery taps to the screen in front, and keeps no destroyed one. */
    @Override
    protected void onResume() {
        super.onResume();
        ((MyApplication) getApplicationContext()).setSubGallery(subGallery);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the registration only if it is still this activity's callback, so a screen that
        // registered its own since then keeps it.
        MyApplication app = (MyApplication) getApplicationContext();
        if (app.getSubGallery() == subGallery)
            app.setSubGallery(null);
    }


    private void changeFragment(final Fragment mFragment, final String mTag) {
        // Posted through a Handler on the current thread's looper, so the transaction runs after
        // the current message, such as the click or onCreate that asked for it; CurrentTag changes
        // only at that point.
        Runnable pendingRunnable = () -> {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out);
            fragmentTransaction.replace(R.id.fragment, mFragment, mTag);
            // For camera and picture fragments with a known folderPath, the arguments become a
            // Bundle holding only "path", replacing any set before; this happens before commit,
            // while the fragment is not yet added.
            if ((mTag.equalsIgnoreCase("subGalleryItem") || mTag.equalsIgnoreCase(
                    "camera")) && folderPath != null) {
                Bundle args = new Bundle();
                args.putString("path", folderPath);
                mFragment.setArguments(args);
            }
            // commitAllowingStateLoss lets the swap go through even if the posted runnable runs
            // after the state was saved, at the cost of that change not being restored.
            fragmentTransaction.commitAllowingStateLoss();
            CurrentTag = mTag;

        };
        new Handler().post(pendingRunnable);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped tab is coloured selected every time; the other tab is reset only when the
            // fragment actually changes.
            v.setBackgroundColor(
                    ContextCompat.getColor(MainActivity.this, R.color.tab_selected));

            switch (v.getId()) {
                case R.id.tab_gallery:
                    if (!CurrentTag.equalsIgnoreCase("gallery")) {
                        cameraLayout.setBackgroundColor(
                                ContextCompat.getColor(MainActivity.this,
                                        R.color.tab_un_selected));
                        changeFragment(new GalleryFragment(), "gallery");
                    }
                    break;
                case R.id.tab_camera:
                    if (!CurrentTag.equalsIgnoreCase("camera")) {
                        galleryLayout.setBackgroundColor(
                                ContextCompat.getColor(MainActivity.this,
                                        R.color.tab_un_selected));
                        changeFragment(new CameraFragment(), "camera");
                    }

                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_doc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_my_docs) {
            // The "from" extra marks this screen as the caller, and the NEW_TASK flag is added to
            // the intent.
            safedk_MainActivity_startActivity(this,
                    new Intent(this, DocumentFilesActivity.class).putExtra("from",
                    "main").addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK));
            FacebookAdsInterstitialAd.getDefaultInstance(this).showFbInterstitial();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {

        // Back climbs one level: picture (0) to its folder, folder (1) to the gallery list,
        // gallery or camera (2, 3) to the default action; any other tag, such as the empty initial
        // one, leaves posC at -1 and navigates nowhere.
        int posC = -1;
        switch (CurrentTag) {
            case "camera":
                posC = 3;
                break;
            case "gallery":
                posC = 2;
                break;
            case "subGallery":
                posC = 1;
                break;
            case "subGalleryItem":
                posC = 0;
                break;
        }

        switch (posC) {
            case 0:
                Bundle args = new Bundle();
                args.putString("folderPath", lastPictureFolderPath);
                args.putString("folderName", lastFolderName);
                SubGalleryFragment fragment = new SubGalleryFragment();
                fragment.setArguments(args);
                changeFragment(fragment, "subGallery");
                break;
            case 1:
                changeFragment(new GalleryFragment(), "gallery");

                break;
            case 2:
            case 3:
                super.onBackPressed();
                break;
        }
        // The interstitial is requested on every back press, including the one that leaves the
        // activity.
        FacebookAdsInterstitialAd.getDefaultInstance(this).showFbInterstitial();
    }

    /**
     * Banner Ads
     */
    private void loadBanner(AdView mAdMobBanner) {
        AdRequest adRequest =
                new AdRequest.Builder().build();

        // The adaptive size is set before loadAd starts the request.
        mAdMobBanner.setAdSize(getAdSize());

        // Start loading the ad in the background.
        mAdMobBanner.loadAd(adRequest);
    }

    /**
     * Banner Ads
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp; for example 1080 px at density 2.625 gives 411.4, truncated to
        // 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Logs the call, then starts the activity; a null intent returns without starting anything.
     */
    public static void safedk_MainActivity_startActivity(MainActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/obnorix/apps/documentscanner/activities/MainActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
