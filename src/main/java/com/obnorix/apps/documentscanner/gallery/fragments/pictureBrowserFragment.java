/*
 * Displays one picture, decoded at no more than 2048 pixels a side, and on the save button copies
 * it as a JPEG page through Constants.savePage. The picture path comes only from the one-argument
 * constructor. The target document comes from the "path" entry of the fragment's arguments, and a
 * missing Bundle or key yields a new document. Success and failure both end in a short toast.
 */
package com.obnorix.apps.documentscanner.gallery.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obnorix.apps.documentscanner.R;
import com.obnorix.apps.documentscanner.utils.Constants;

import java.io.File;
import java.io.IOException;

/**
 * Shows one picture; its save button makes it a page of the document in the "path" argument,
 * or of a new document.
 */
public class pictureBrowserFragment extends Fragment {

    /**
     * Stays null when the fragment is built through the empty constructor, because the path is not
     * kept in the arguments Bundle.
     */
    private String picturePath;

    public pictureBrowserFragment() {
    }

    public pictureBrowserFragment(String picturePath) {
        this.picturePath = picturePath;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture_browser, container, false);
        ((ImageView) view.findViewById(R.id.imgPicture)).setImageBitmap(Constants.decodeSampled(picturePath, 2048));
        view.findViewById(R.id.btnSave).setOnClickListener(v -> savePage());
        return view;
    }

    private void savePage() {
        String folderPath = getArguments() != null ? getArguments().getString("path") : null;
        try {
            // The page's parent is the folder actually used, so when no folder was given the toast
            // names the newly made document folder.
            File page = Constants.savePage(requireContext(), picturePath, folderPath);
            Toast.makeText(getContext(), "Page saved in " + page.getParent(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // A file that does not decode as an image ends here, with the message from savePage.
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
