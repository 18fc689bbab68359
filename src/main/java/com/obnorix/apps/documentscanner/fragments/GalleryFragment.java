/*
 * Builds a two-column grid of the image folders under external storage and shows the empty message
 * when there are none. The scan runs while the adapter is constructed, synchronously inside
 * onCreateView, and runs again whenever the view is recreated. onFolderClick is the overridable
 * step between a tap and what it does.
 */
package com.obnorix.apps.documentscanner.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnorix.apps.documentscanner.R;
import com.obnorix.apps.documentscanner.adapters.GalleryFolderAdapter;
import com.obnorix.apps.documentscanner.gallery.utils.MarginDecoration;
import com.obnorix.apps.documentscanner.interfaces.SubGallery;
import com.obnorix.apps.documentscanner.utils.MyApplication;

import java.io.File;

/** The folders on external storage that hold images; a tap goes to MyApplication's SubGallery. */
public class GalleryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        GalleryFolderAdapter adapter = new GalleryFolderAdapter(Environment.getExternalStorageDirectory(), this::onFolderClick);
        RecyclerView recyclerView = view.findViewById(R.id.itemsRV);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new MarginDecoration(requireContext()));
        recyclerView.setAdapter(adapter);
        // Checked once after the scan; the adapter never changes its folders afterwards, so the
        // message stays correct.
        view.findViewById(R.id.txtEmpty).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        return view;
    }

    protected void onFolderClick(File folder) {
        SubGallery subGallery = ((MyApplication) requireContext().getApplicationContext()).getSubGallery();
        // When no SubGallery is registered with the application, a tap does nothing.
        if (subGallery != null) {
            subGallery.onGalleryClick(folder.getAbsolutePath(), folder.getName());
        }
    }
}
