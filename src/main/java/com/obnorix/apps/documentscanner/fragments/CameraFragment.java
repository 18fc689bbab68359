/*
 * Starts the system camera app with a file it creates first through Constants.newPageFile and
 * shares through a FileProvider URI, then keeps or deletes that file depending on the result.
 * pageFile and newDocument carry the pending capture from capture() to onActivityResult. They are
 * not saved with the instance state, so after the fragment is recreated the result is ignored.
 */
package com.obnorix.apps.documentscanner.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.obnorix.apps.documentscanner.R;
import com.obnorix.apps.documentscanner.utils.Constants;

import java.io.File;

/**
 * Captures a page with the camera app into the document in the "path" argument, or into a new
 * document (IDCard_<timestamp> when the activity was started with isIdCard).
 */
public class CameraFragment extends Fragment {

    private static final int REQUEST_CAPTURE = 2001;
    private File pageFile;
    private boolean newDocument;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        view.findViewById(R.id.btnCapture).setOnClickListener(v -> capture());
        return view;
    }

    private void capture() {
        Intent from = requireActivity().getIntent();
        String folderPath = getArguments() != null ? getArguments().getString("path") : null;
        // No path argument means a new document, which decides whether a failed capture also
        // removes the folder.
        newDocument = folderPath == null;
        pageFile = Constants.newPageFile(requireContext(), folderPath,
                from.getBooleanExtra("isIdCard", false) ? "IDCard_" : "");
        // The authority must match the FileProvider declared for this package.
        Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", pageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (from.getBooleanExtra("isFront", false)) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
                    .putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
                    .putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        }
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            // With no camera app the file is removed at once, since no result will ever arrive for
            // it.
            discardPage();
            Toast.makeText(getContext(), "No camera app", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE || pageFile == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            Toast.makeText(getContext(), "Page saved in " + pageFile.getParent(), Toast.LENGTH_SHORT).show();
            // Clearing pageFile marks the capture as finished, so a repeated result cannot delete
            // a saved page.
            pageFile = null;
        } else {
            discardPage();
        }
    }

    /** Removes the page the camera did not write, and the new document folder it was made for. */
    private void discardPage() {
        pageFile.delete();
        if (newDocument) {
            // File.delete removes a directory only when it is empty, so the folder goes only if
            // the discarded page was its sole content.
            pageFile.getParentFile().delete();
        }
        pageFile = null;
    }
}
