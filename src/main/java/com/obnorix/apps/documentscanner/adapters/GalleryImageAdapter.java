/*
 * Lists the direct image children of one folder, sorted by path, and shows each as an unlabelled
 * thumbnail; a tap passes the tile's ImageView together with the file. Subfolders are not
 * searched.
 */
package com.obnorix.apps.documentscanner.adapters;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.obnorix.apps.documentscanner.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The images of one folder in a grid. */
public class GalleryImageAdapter extends ThumbHolder.Adapter {

    public interface OnImageClickListener {
        void onImageClick(ImageView imageView, File image);
    }

    private final List<File> images = new ArrayList<>();
    private final OnImageClickListener listener;

    public GalleryImageAdapter(File folder, OnImageClickListener listener) {
        this.listener = listener;
        // listFiles returns null when the folder is missing or unreadable, which leaves an empty
        // grid.
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                // Locale.US lower-casing lets IMG_1.JPG match .jpg without locale-specific case
                // rules changing the letters.
                String name = file.getName().toLowerCase(Locale.US);
                for (String extension : GalleryFolderAdapter.IMAGE_EXTENSIONS) {
                    // isFile skips directories whose names end in an image extension. None of the
                    // extensions is a suffix of another, so each file is added at most once.
                    if (file.isFile() && name.endsWith(extension)) {
                        images.add(file);
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
        File image = images.get(position);
        holder.imgThumb.setImageBitmap(Constants.decodeSampled(image.getPath(), 256));
        holder.showName(null);
        holder.itemView.setOnClickListener(v -> listener.onImageClick(holder.imgThumb, image));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
