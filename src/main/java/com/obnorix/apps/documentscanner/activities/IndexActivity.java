/*
 * Runs the app's main screen: a two-tab pager of home and documents pages under a navigation
 * drawer, plus a slide-out side panel and shortcut buttons that open the scanning, photo-to-PDF
 * and PDF-reading screens. onCreate wires the views, the pager adapter and the click listeners,
 * and the tabs get custom views only after the pager is attached. Storage and camera actions go
 * ahead only when a permission check returns true. On Android 11 and later, a PDF is picked
 * through a system chooser and returns in onActivityResult, which copies it into app storage and
 * then opens the viewer. Every launch passes through static wrappers that log the call and drop
 * null intents.
 */
package com.obnorix.apps.documentscanner.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obnorix.apps.documentscanner.R;
import com.obnorix.apps.documentscanner.fragments.DocumentsFragment;
import com.obnorix.apps.documentscanner.fragments.HomeFragment;
import com.obnorix.apps.documentscanner.utils.MyApplication;
import com.obnorix.apps.documentscanner.utils.PermissionUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.scanlibrary.AdClass;
import com.scanlibrary.FacebookAdsInterstitialAd;
import com.scanlibrary.utils.DialogUtils;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IndexActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        PermissionUtils.PermissionsCallBack {
    /**
     * Request code for the PDF chooser; onActivityResult acts only on results carrying this code
     * together with RESULT_OK.
     */
    private static final int PICK_PDF_FILE = 178;
    /**
     * Shown before PdfReaderActivity opens on Android below 11; onResume dismisses it when the
     * user comes back, so it stays up while the reader launches.
     */
    ProgressDialog dialog;
    DrawerLayout drawer;
    MyApplication myApplication;
    /**
     * Exit confirmation, created on the first back press that finds the drawer closed and reused
     * after that.
     */
    private Dialog dialogExit;
    /**
     * Created in onCreate on the main thread, so the runnables posted to it run on the UI thread
     * where view changes are allowed.
     */
    private Handler handler;
    private ImageView imgMenu;
    private ViewPager viewPager;
    private MyAdapter mAdapter;
    private TabLayout tabLayout;
    /**
     * lnSideMenu is the slide-out panel and dim is the overlay behind it; showSlider and
     * hideSlider change both together.
     */
    private View lnSideMenu, dim;
    /**
     * Toggle arrow for the side panel; its icon points left while the panel is open and right
     * while it is closed.
     */
    private ImageView lnHide;

    /**
     * Parallel to navLabels: index i gives the icon for tab i.
     */
    private int[] navIcons = {R.drawable.nav_home_selected_state, R.drawable.nav_document_selected_state};

    /**
     * Labels per tab; the length sets the page count, so it must match the positions getItem
     * handles (0 and 1) and the length of navIcons.
     */
    private int[] navLabels = {R.string.home, R.string.pdf_files};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_activity);

        // The application object holds mSelectedImages, the image selection shared with the photo
        // selection screen.
        myApplication = (MyApplication) getApplicationContext();


        // Loads a small native ad into the framelayoutAds container.
        AdClass.mLoadAdmobSmallNativeAdvanced(this,findViewById(R.id.framelayoutAds));

        drawer = findViewById(R.id.drawer_layout);
        lnSideMenu = findViewById(R.id.lnSideMenu);
        dim = findViewById(R.id.dim);
        lnHide = findViewById(R.id.lnHide);

        handler = new Handler();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        imgMenu = findViewById(R.id.imgMenu);
        imgMenu.setOnClickListener(view -> drawer.openDrawer(Gravity.START));

        tabLayout = findViewById(R.id.tablayout);

        viewPager = findViewById(R.id.viewPager);
        mAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // setupWithViewPager creates one tab per adapter page, and setTabsIcons needs those tabs
        // to exist before it calls getTabAt.
        tabLayout.setupWithViewPager(viewPager);

        setTabsIcons();

        listeners();
    }

    /**
     * Has the View-parameter signature that android:onClick requires; tapping the dim overlay
     * closes the side panel.
     */
    public void dimOnclick(View view) {

        hideSlider();
    }

    /**
     * Animates the panel out toward its left edge, then hides it and the overlay. After 500 ms,
     * the length of that animation, it slides the arrow back in.
     */
    public void hideSlider() {

        slideUp(lnSideMenu);
        lnSideMenu.setVisibility(View.GONE);
        dim.setVisibility(View.GONE);
        lnHide.setImageResource(R.drawable.ic_arrow_right);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideDown(lnHide);
                lnHide.setVisibility(View.VISIBLE);

            }
        }, 500);
    }

    /**
     * Hides the arrow while the panel slides in. After 500 ms, once the panel animation has run,
     * it slides the arrow back in showing the close icon.
     */
    public void showSlider() {

        slideDown(lnSideMenu);
        lnHide.setVisibility(View.INVISIBLE);
        dim.setVisibility(View.VISIBLE);
        lnSideMenu.setVisibility(View.VISIBLE);
        lnHide.setImageResource(R.drawable.ic_arrow_left);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideDown(lnHide);
                lnHide.setVisibility(View.VISIBLE);

            }
        }, 500);
    }

    private void listeners() {

        // Opens the scanner directly, with no camera check, unlike the ID card and front buttons
        // below.
        findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                safedk_IndexActivity_startActivity(IndexActivity.this,
                        new Intent(IndexActivity.this, MainActivity.class));
            }
        });

        findViewById(R.id.imgIdCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the ID-card scan only when the camera check returns true, then shows an
                // interstitial on top of it.
                if (checkPermissionsCamera()) {
                    safedk_IndexActivity_startActivity(IndexActivity.this,
                            new Intent(IndexActivity.this, MainActivity.class).putExtra("isIdCard", true));
                    FacebookAdsInterstitialAd.getDefaultInstance(IndexActivity.this).showFbInterstitial();
                }

            }
        });

        findViewById(R.id.imgFront).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkPermissionsCamera()) {
                    safedk_IndexActivity_startActivity(IndexActivity.this,
                            new Intent(IndexActivity.this, MainActivity.class).putExtra("isFront", true));
                }
            }
        });

        findViewById(R.id.lnHide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Panel visibility alone decides the direction, so each tap flips between open and
                // closed.
                if (lnSideMenu.getVisibility() == View.VISIBLE) {
                    hideSlider();
                } else {
                    showSlider();
                }
            }
        });

        findViewById(R.id.lnPdfReader).setOnClickListener(view -> {
            if (checkPermissions()) {

                // On Android 11 and later the file is picked through the system chooser. Older
                // versions show a progress dialog and open the in-app reader.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    openFile();
                else {
                    dialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
                    dialog.setMessage("Loading. Please wait...");
                    dialog.setIndeterminate(true);
                    dialog.show();
                    safedk_IndexActivity_startActivity(this,
                            new Intent(this, PdfReaderActivity.class));
                }
            }

        });

        findViewById(R.id.imgTOPdfcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissions()) {

                    // Clears the shared selection so the picker starts with nothing selected.
                    myApplication.mSelectedImages.clear();
                    safedk_IndexActivity_startActivity(IndexActivity.this,
                            new Intent(IndexActivity.this, PhotosSelectionActivity.class));
                    FacebookAdsInterstitialAd.getDefaultInstance(IndexActivity.this).showFbInterstitial();
                }
            }
        });
    }

    /**
     * Asks for any openable PDF through a chooser; the result comes back to onActivityResult under
     * PICK_PDF_FILE.
     */
    private void openFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        safedk_IndexActivity_startActivityForResult(this,
                safedk_Intent_createChooser(intent, "Choose a file"),
                PICK_PDF_FILE
        );
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes the loading dialog left from the PDF reader launch; the null check covers resumes
        // that happen before it was ever created.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /**
     * Replaces each tab's view with the nav_tab layout, filled from navIcons[i] and navLabels[i].
     * It must run after setupWithViewPager, since getTabAt returns null for a tab that does not
     * exist yet.
     */
    private void setTabsIcons() {
        for (int i = 0; i < navIcons.length; i++) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.nav_tab, null);
            ((ImageView) linearLayout.findViewById(R.id.nav_icon)).setImageResource(navIcons[i]);
            ((TextView) linearLayout.findViewById(R.id.nav_label)).setText(getString(navLabels[i]));
            tabLayout.getTabAt(i).setCustomView(linearLayout);
        }
    }


    /**
     * Supplies pages by position: 0 is HomeFragment and 1 is DocumentsFragment. As a
     * FragmentStatePagerAdapter it may destroy pages and recreate them, so getItem builds a new
     * instance on each call.
     */
    public class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                return new HomeFragment();
            } else if (position == 1) {
                return new DocumentsFragment();
            }

            return null;
        }

        @Override
        public int getCount() {
            return navLabels.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come from the same labels, though setTabsIcons later replaces each tab's
            // view.
            return getString(navLabels[position]);
        }
    }

    /**
     * Moves the view horizontally from one width to the left back to its own place over 500 ms; a
     * 300 px wide view starts at offset -300. With fillAfter false, no offset stays once the
     * animation ends.
     */
    public void slideDown(View view) {
        TranslateAnimation slideDown = new TranslateAnimation(-view.getWidth(), 0, 0, 0);
        slideDown.setDuration(500);
        slideDown.setFillAfter(false);
        view.startAnimation(slideDown);
    }


    /**
     * The reverse of slideDown: makes the view visible, then moves it from its place to one width
     * left over 500 ms, for example from 0 to -300 for a 300 px view.
     */
    public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation slideUp = new TranslateAnimation(0, -view.getWidth(), 0, 0);
        slideUp.setDuration(500);
        slideUp.setFillAfter(false);

        view.startAnimation(slideUp);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.nav_Rate_Us) {

            // Tries the store app through the market scheme first. If no activity handles it,
            // ActivityNotFoundException leads to the store's web page for the same package.
            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            try {
                safedk_IndexActivity_startActivity(this, myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {

                safedk_IndexActivity_startActivity(this,
                        new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            }

        } else if (id == R.id.nav_share) {
            // Any failure while building or launching the share chooser is swallowed, so the
            // drawer still closes afterwards.
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

                String shareText = "\nLet me recommend you this application\n\n";
                shareText = shareText + "https://play.google.com/store/apps/details?id=" + this.getPackageName() + "\n\n";
                i.putExtra(Intent.EXTRA_TEXT, shareText);

                safedk_IndexActivity_startActivity(this,
                        safedk_Intent_createChooser(i, "choose one"));
            } catch (Exception e) {
            }
        } else if (id == R.id.nav_PrivicyPolicy) {
            Uri uri = Uri.parse("https://policy-pages.example/2017/08/account-privacy-policy.html");
            Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW, uri);
            privacyPolicyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            // If no app can open the policy page, it is retried with an extra query parameter.
            try {
                safedk_IndexActivity_startActivity(this, privacyPolicyIntent);
            } catch (ActivityNotFoundException e) {

                safedk_IndexActivity_startActivity(this,
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy-pages.example/2017/08/account-privacy-policy.html" + "?m=1")));
            }
        } else if (id == R.id.nav_About) {
            safedk_IndexActivity_startActivity(this,
                    new Intent(this, AboutUsActivity.class));
        }

        // Every branch, including unknown ids, ends here: the drawer closes and the item counts as
        // handled.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored, and a result without a data Uri
        // also ends with no feedback.
        if (requestCode == PICK_PDF_FILE && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                // Copy the picked PDF into app storage, then open it in the viewer
                Uri uri = data.getData();
                InputStream in = null;
                FileOutputStream fileOutputStream = null;
                boolean copied = false;
                try {
                    in = getContentResolver().openInputStream(uri);

                    // Each pick overwrites the same temp.pdf in internal storage, so the viewer
                    // always gets the latest file.
                    fileOutputStream = new FileOutputStream(new File(getFilesDir(), "temp.pdf"));
                    // Copies in 1024-byte chunks until read returns -1; a 2500-byte file takes
                    // writes of 1024, 1024 and 452 bytes.
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    while ((count = in.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, count);

                    }
                    in.close();
                    // Set only after the loop finishes without throwing; the viewer launch below
                    // depends on it.
                    copied = true;
                } catch (Exception e) {
                    // A failed open or read leaves copied false, so the user sees a toast and no
                    // viewer starts.
                    e.printStackTrace();
                    Toast.makeText(this, "Could not read the picked file", Toast.LENGTH_SHORT).show();
                } finally {
                    // Runs whether or not the copy failed; commons-io closeQuietly accepts a null
                    // stream and ignores errors while closing.
                    IOUtils.closeQuietly(in);
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            // The viewer starts only after the whole file was copied and the output
                            // stream has been flushed and closed, so every byte is on disk before the
                            // viewer opens the path.
                            if (copied)
                                safedk_IndexActivity_startActivity(this,
                                        new Intent(this, PDFViewerActivity.class).putExtra("file", new File(getFilesDir(), "temp.pdf").getAbsolutePath()));
                        } catch (IOException e) {
                            // If flush or close throws, the viewer launch above is skipped.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only asks about exiting when the drawer is already
        // shut.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {

            // Built once; later presses reuse it and show it only when it is hidden, so repeated
            // presses never stack dialogs.
            if (dialogExit == null) {
                dialogExit = DialogUtils.createExitDialog(this, new DialogUtils.DialogPageOnClickListener() {
                    @Override
                    public void onOKButtonOnClick() {
                        // OK sends the user to the home screen and finishes this activity.
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        safedk_IndexActivity_startActivity(IndexActivity.this, startMain);
                        finish();
                    }

                    @Override
                    public void onNOButtonOnClick() {
                    }
                });
                dialogExit.show();
            } else {
                if (!dialogExit.isShowing())
                    dialogExit.show();
            }
        }

    }

    /**
     * Not the lifecycle onStart: it takes a View, matching the onClick handler signature. It
     * clears the shared selection, opens photo selection with isFrom set, and then shows an
     * interstitial.
     */
    public void onStart(View view) {
        if (checkPermissions()) {
            myApplication.mSelectedImages.clear();
            safedk_IndexActivity_startActivity(this,
                    new Intent(this, PhotosSelectionActivity.class).putExtra("isFrom", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            FacebookAdsInterstitialAd.getDefaultInstance(IndexActivity.this).showFbInterstitial();
        }

    }

    /**
     * Android 11 and later ask only for read storage, 6 through 10 ask for read and write, and
     * below 6 permissions are granted at install, so it returns true. Callers act only on a true
     * result.
     */
    public boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return PermissionUtils.checkAndRequestPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PermissionUtils.checkAndRequestPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else
            return true;
    }

    /**
     * Below Android 6 the camera permission comes with install, so only 6 and later go through
     * PermissionUtils.
     */
    public boolean checkPermissionsCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PermissionUtils.checkAndRequestPermissions(this, Manifest.permission.CAMERA);
        } else
            return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the outcome to PermissionUtils with this activity as the callback.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults, this);
    }

    /**
     * Logs the call and returns without doing anything for a null intent; otherwise it calls
     * startActivityForResult.
     */
    public static void safedk_IndexActivity_startActivityForResult(IndexActivity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/obnorix/apps/documentscanner/activities/IndexActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Every launch in this class goes through here: it logs, returns silently on null, and
     * otherwise calls startActivity. Exceptions from startActivity still reach the caller, which
     * the rate-us and policy fallbacks rely on.
     */
    public static void safedk_IndexActivity_startActivity(IndexActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/obnorix/apps/documentscanner/activities/IndexActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * For a null intent it returns the object DexBridge.generateEmptyObject gives for the Intent
     * type instead of building a chooser.
     */
    public static Intent safedk_Intent_createChooser(Intent intent, CharSequence title) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->createChooser(Landroid/content/Intent;Ljava/lang/CharSequence;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return Intent.createChooser(intent, title);
    }

    /**
     * Both permission callbacks are empty, so a grant or a denial does not rerun the action the
     * user tapped.
     */
    @Override
    public void permissionsGranted() {

    }

    @Override
    public void permissionsDenied() {
    }
}
