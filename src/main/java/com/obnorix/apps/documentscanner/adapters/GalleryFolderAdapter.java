/*
 * Scans a directory tree once, in the constructor, and groups the images by parent folder into
 * three parallel lists (folder, first image and image count), all indexed by adapter position.
 * Binding decodes only the first image as the tile's thumbnail and labels the tile with the folder
 * name and count. For example, a Camera folder holding a.jpg and b.png shows "Camera (2)".
 */
package com.obnorix.apps.documentscanner.adapters;


import androidx.annotation.NonNull;

import com.obnorix.apps.documentscanner.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The folders that hold images, each shown with its first image, name and count. */
public class GalleryFolderAdapter extends ThumbHolder.Adapter {

    /**
     * Passed to Constants.findFiles for the folder scan, and matched against lower-cased names in
     * GalleryImageAdapter.
     */
    public static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png"};

    public interface OnFolderClickListener {
        void onFolderClick(File folder);
    }

    private final List<File> folders = new ArrayList<>();
    private final List<File> firstImages = new ArrayList<>();
    private final List<Integer> counts = new ArrayList<>();
    private final OnFolderClickListener listener;

    /** Lists the image folders below root, hidden folders left out. */
    public GalleryFolderAdapter(File root, OnFolderClickListener listener) {
        this.listener = listener;
        // LinkedHashMap keeps folders in the order findFiles first meets them, so both the grid
        // order and each folder's first image follow the scan order.
        Map<File, List<File>> byFolder = new LinkedHashMap<>();
        for (File image : Constants.findFiles(root, IMAGE_EXTENSIONS)) {
            byFolder.computeIfAbsent(image.getParentFile(), folder -> new ArrayList<>()).add(image);
        }
        for (Map.Entry<File, List<File>> entry : byFolder.entrySet()) {
            folders.add(entry.getKey());
            firstImages.add(entry.getValue().get(0));
            counts.add(entry.getValue().size());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
        File folder = folders.get(position);
        holder.imgThumb.setImageBitmap(Constants.decodeSampled(firstImages.get(position).getPath(), 256));
        holder.showName(folder.getName() + " (" + counts.get(position) + ")");
        holder.itemView.setOnClickListener(v -> listener.onFolderClick(folder));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }
}
