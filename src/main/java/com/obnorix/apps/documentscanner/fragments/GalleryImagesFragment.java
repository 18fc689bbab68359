/*
 * Turns taps in the base image grid into selection. The tapped file is added to or removed from
 * the application's shared mSelectedImages list, matched by absolute path, and the host activity
 * is told.
 */
package com.obnorix.apps.documentscanner.fragments;

import android.widget.ImageView;

import com.obnorix.apps.documentscanner.utils.MyApplication;
import com.jiajunhui.xapp.medialoader.bean.PhotoItem;

import java.io.File;
import java.util.ArrayList;

/** The images of one folder in the picker; a tap selects or unselects the image. */
public class GalleryImagesFragment extends SubGalleryFragment {

    public interface OnSelectImageListener {
        void onSelectImage(PhotoItem photoItem);
    }

    @Override
    protected void onImageClick(ImageView imageView, File image) {
        ArrayList<PhotoItem> selected = ((MyApplication) requireContext().getApplicationContext()).mSelectedImages;
        PhotoItem item = null;
        for (PhotoItem photoItem : selected) {
            if (photoItem.getPath().equals(image.getAbsolutePath())) {
                item = photoItem;
            }
        }
        if (item == null) {
            item = new PhotoItem(image.getAbsolutePath());
            selected.add(item);
        } else {
            selected.remove(item);
        }
        ((OnSelectImageListener) requireActivity()).onSelectImage(item);
    }
}
