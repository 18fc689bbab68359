/*
 * Lets the gallery lists pass a tapped folder, and then a tapped picture together with its
 * fragment, back to the screen that hosts them.
 */
package com.obnorix.apps.documentscanner.interfaces;

import android.widget.ImageView;

import com.obnorix.apps.documentscanner.gallery.fragments.pictureBrowserFragment;

/** MainActivity's answer to taps in the gallery tab: a folder, then a picture in it. */
public interface SubGallery {
    void onGalleryClick(String folderPath, String folderName);

    void onSubGalleryClick(ImageView imageView, String path, pictureBrowserFragment fragment);
}
