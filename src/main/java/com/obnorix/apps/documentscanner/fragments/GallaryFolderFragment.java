/*
 * Replaces the base class's folder tap, which defers to MyApplication's SubGallery, with
 * navigation inside the same fragment container.
 */
package com.obnorix.apps.documentscanner.fragments;

import android.os.Bundle;

import com.obnorix.apps.documentscanner.R;

import java.io.File;

/** The image folders of the picker; a tap opens the folder's images on the back stack. */
public class GallaryFolderFragment extends GalleryFragment {

    @Override
    protected void onFolderClick(File folder) {
        Bundle args = new Bundle();
        args.putString("folderPath", folder.getAbsolutePath());
        args.putString("folderName", folder.getName());
        GalleryImagesFragment fragment = new GalleryImagesFragment();
        fragment.setArguments(args);
        // Added to the back stack, so Back pops the image grid and restores the folder list.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.framelayout, fragment)
                .addToBackStack(null)
                .commit();
    }
}
