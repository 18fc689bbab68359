/*
 * Builds a three-column grid of the images directly inside one folder and forwards each tap to
 * onImageClick, which subclasses replace. The default sends the tapped view, the path and a new
 * pictureBrowserFragment for that path to MyApplication's SubGallery. It does nothing when no
 * SubGallery is registered.
 */
package com.obnorix.apps.documentscanner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnorix.apps.documentscanner.R;
import com.obnorix.apps.documentscanner.adapters.GalleryImageAdapter;
import com.obnorix.apps.documentscanner.gallery.fragments.pictureBrowserFragment;
import com.obnorix.apps.documentscanner.gallery.utils.MarginDecoration;
import com.obnorix.apps.documentscanner.interfaces.SubGallery;
import com.obnorix.apps.documentscanner.utils.MyApplication;

import java.io.File;

/** The images of the folder in the "folderPath" argument; a tap opens the picture. */
public class SubGalleryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // requireArguments throws IllegalStateException when the fragment was created without
        // arguments, so callers must always pass folderPath.
        File folder = new File(requireArguments().getString("folderPath"));
        RecyclerView recyclerView = view.findViewById(R.id.itemsRV);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.addItemDecoration(new MarginDecoration(requireContext()));
        // The grid is built once per view, so files added later appear only when the view is
        // recreated.
        recyclerView.setAdapter(new GalleryImageAdapter(folder, this::onImageClick));
        return view;
    }

    protected void onImageClick(ImageView imageView, File image) {
        SubGallery subGallery = ((MyApplication) requireContext().getApplicationContext()).getSubGallery();
        if (subGallery != null) {
            subGallery.onSubGalleryClick(imageView, image.getAbsolutePath(),
                    new pictureBrowserFragment(image.getAbsolutePath()));
        }
    }
}
