/*
 * Lets the user pick gallery images for a PDF: a folder fragment hosts the browsing, and
 * GalleryImagesFragment reports each tap through onSelectImage. Selected images live in the list
 * held by MyApplication, which the adapter of a horizontal strip also uses. updateRecyclerView
 * refreshes the strip's count label and scroll position after each change and on resume. Next
 * opens Img2PdfSwipActivity only when that list is not empty. When launched with isFrom true, the
 * strip, count and Next are hidden, and a tapped image is saved as a page of the "path" folder
 * before the activity closes.
 */
package com.obnorix.apps.documentscanner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnorix.apps.documentscanner.R;
import com.obnorix.apps.documentscanner.adapters.PhotosSelectionAdapter;
import com.obnorix.apps.documentscanner.fragments.GallaryFolderFragment;
import com.obnorix.apps.documentscanner.fragments.GalleryImagesFragment;
import com.obnorix.apps.documentscanner.interfaces.RecyclerViewOnclick;
import com.obnorix.apps.documentscanner.utils.Constants;
import com.obnorix.apps.documentscanner.utils.MyApplication;
import com.jiajunhui.xapp.medialoader.bean.PhotoItem;
import com.safedk.android.utils.Logger;
import com.scanlibrary.AdClass;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhotosSelectionActivity extends AppCompatActivity implements GalleryImagesFragment.OnSelectImageListener {

    RecyclerView recyclerView;
    TextView txtCount;

    private PhotosSelectionAdapter mAdapter;
    /**
     * Holds the same list object as MyApplication.mSelectedImages at creation time; the adapter is
     * built on it.
     */
    private ArrayList<PhotoItem> mSelectedImages;

    /**
     * Set from the intent's "isFrom" extra; switches image taps from selecting to saving a single
     * page.
     */
    private boolean isFrom = false;
    private View bottomLayout;
    MyApplication myApp;
    /**
     * Target folder for savePage; stays empty unless isFrom is set and a "path" extra arrives.
     */
    private String folderPath="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoes_selection);

        // The folder fragment goes on the back stack under "MY_FRAGMENT"; onBackPressed looks it
        // up by that tag. A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null)
            addGalleryFolderFragment();

        myApp = ((MyApplication) PhotosSelectionActivity.this.getApplicationContext());
        mSelectedImages = myApp.mSelectedImages;


        txtCount = findViewById(R.id.txtCount);
        bottomLayout = findViewById(R.id.bottomLayout);



        setUpRecyclerView();

        AdClass.loadBanner(this, findViewById(R.id.framelayoutAds));

        findViewById(R.id.imgMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Assigns and tests in one step: the extra is stored in isFrom and, when true, the
        // selection UI is hidden.
        if(isFrom=getIntent().getBooleanExtra("isFrom",false)){
            bottomLayout.setVisibility(View.GONE);
            txtCount.setVisibility(View.GONE);
            findViewById(R.id.txtNext).setVisibility(View.GONE);
            if (getIntent().getExtras() != null) {
                folderPath = getIntent().getExtras().getString("path");
            }

        }

        findViewById(R.id.txtNext).setOnClickListener(v -> {
            // Reads the application's list directly, so selections made on any screen before the
            // tap count.
            if (myApp.mSelectedImages.size() > 0) {
                safedk_PhotosSelectionActivity_startActivity(PhotosSelectionActivity.this,
                        new Intent(PhotosSelectionActivity.this,
                        Img2PdfSwipActivity.class));
            } else {
                Toast.makeText(myApp, "Please Select an Image", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setUpRecyclerView() {

        recyclerView = findViewById(R.id.recyclerView);
        // The adapter's callback, for example after an item changes in the strip, refreshes the
        // count and the scroll position.
        mAdapter = new PhotosSelectionAdapter(mSelectedImages, PhotosSelectionActivity.this,
                new RecyclerViewOnclick() {
                    @Override
                    public void onclick(int position) {
                        updateRecyclerView();
                    }
                });

        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(PhotosSelectionActivity.this, LinearLayoutManager.HORIZONTAL,
                        false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    private void addGalleryFolderFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Added to the back stack, so the default back action would pop it and leave the container
        // empty; onBackPressed finishes instead in that case.
        ft.replace(R.id.framelayout, new GallaryFolderFragment(), "MY_FRAGMENT");
        ft.addToBackStack(null);
        ft.commit();


    }

    /** In isFrom mode the tapped image becomes a page of folderPath (or of a new document). */
    @Override
    public void onSelectImage(PhotoItem photoItem) {
        if (isFrom) {
            try {
                // On success the activity finishes; an IOException shows its message and keeps the
                // activity open so another image can be tried.
                File page = Constants.savePage(this, photoItem.getPath(), folderPath);
                Toast.makeText(this, "Page saved in " + page.getParent(), Toast.LENGTH_SHORT).show();
                finish();
            } catch (IOException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        updateRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up selections changed while another screen was in front.
        updateRecyclerView();
    }

    private void updateRecyclerView() {
        // Re-reads the application's list before refreshing.
        mSelectedImages = myApp.mSelectedImages;
        if (mSelectedImages.size() == 0 || mSelectedImages.size() == 1) {
            // The count is zero-padded to two digits: 3 shows "03", 12 shows "12".
            txtCount.setText(String.format("%02d", mSelectedImages.size()));
        } else {
            txtCount.setText(String.format("%02d", mSelectedImages.size()));
        }
        mAdapter.notifyDataSetChanged();
        // Scrolls to the newest, last-added selection.
        recyclerView.scrollToPosition(mSelectedImages.size() - 1);
    }

    @Override
    public void onBackPressed() {
        GallaryFolderFragment gallery = (GallaryFolderFragment) getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");

        // With the folder list showing, back closes the activity; from a deeper fragment it pops
        // toward the folder list.
        if (gallery != null && gallery.isVisible()) {
            finish();
        } else {
            super.onBackPressed();
        }

    }

    public static void safedk_PhotosSelectionActivity_startActivity(PhotosSelectionActivity activity,
            Intent intent) {
        // Logs the call, skips a null intent, then starts the activity.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/obnorix/apps/documentscanner/activities/PhotosSelectionActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
