/*
 * Shared state reached through the Application object for the whole process: the list of picked
 * images and three callbacks. Each callback is a single slot that the latest screen to register
 * overwrites. The on methods do nothing while a slot is empty, so callers need not check whether
 * any screen is listening.
 */
package com.obnorix.apps.documentscanner.utils;

import android.app.Application;

import com.obnorix.apps.documentscanner.interfaces.SubGallery;
import com.jiajunhui.xapp.medialoader.bean.PhotoItem;

import java.util.ArrayList;

/**
 * Holds the images picked for a PDF and the callbacks that the open screens register, so that
 * fragments and adapters reach the screen that shows them.
 */
public class MyApplication extends Application {

    /**
     * Public and mutable, and shared by every screen. Its contents outlast any single activity
     * until some code clears them.
     */
    public ArrayList<PhotoItem> mSelectedImages = new ArrayList<>();
    private SubGallery subGallery;
    private Runnable removeitemFromPhotosList;
    private Runnable multiDelete;

    public SubGallery getSubGallery() {
        return subGallery;
    }

    public void setSubGallery(SubGallery subGallery) {
        this.subGallery = subGallery;
    }

    public void setRemoveitemFromPhotosList(Runnable removeitemFromPhotosList) {
        this.removeitemFromPhotosList = removeitemFromPhotosList;
    }

    /** Tells the registered screen that an image left mSelectedImages. */
    public void onRemoveitemFromPhotosList() {
        if (removeitemFromPhotosList != null) {
            removeitemFromPhotosList.run();
        }
    }

    public void setMultiDelete(Runnable multiDelete) {
        this.multiDelete = multiDelete;
    }

    /** Deletes the files checked in the document grid that registered itself last. */
    public void onExecuteMultiDelete() {
        if (multiDelete != null) {
            multiDelete.run();
        }
    }
}
