/*
 * Lists the PDFs in the app's PDF folder and rebuilds the list every time the tab resumes, so
 * saves and deletions made elsewhere appear on return. The fragment owns the list and the adapter
 * reads it by reference, so onResume refills it in place and calls notifyDataSetChanged.
 */
package com.obnorix.apps.documentscanner.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnorix.apps.documentscanner.R;
import com.obnorix.apps.documentscanner.activities.PDFViewerActivity;
import com.obnorix.apps.documentscanner.adapters.DocumentsAdapter;
import com.obnorix.apps.documentscanner.models.DocumentModel;
import com.obnorix.apps.documentscanner.utils.Constants;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The PDF Files tab: the PDFs the app saved, newest first; a tap opens one. */
public class DocumentsFragment extends Fragment {

    private final ArrayList<DocumentModel> pdfs = new ArrayList<>();
    private DocumentsAdapter adapter;
    private View txtEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        txtEmpty = view.findViewById(R.id.txtEmpty);
        adapter = new DocumentsAdapter(getContext(), pdfs, "documents", (path, isPDF) ->
                startActivity(new Intent(getContext(), PDFViewerActivity.class).putExtra("file", path)));
        RecyclerView recyclerView = view.findViewById(R.id.itemsRV);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first keeps repeated resumes from adding the same files again.
        pdfs.clear();
        // Only plain files ending in .pdf, in any case, are listed. listFiles returns null when
        // the folder is missing or unreadable, which leaves the list empty.
        File[] files = Constants.getPdfFolder(requireContext()).listFiles(
                file -> file.isFile() && file.getName().toLowerCase().endsWith(".pdf"));
        if (files != null) {
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (File file : files) {
                pdfs.add(DocumentsAdapter.pdfModel(file));
            }
        }
        adapter.notifyDataSetChanged();
        // The empty message is recalculated on every resume, because the folder can be emptied
        // while the tab is away.
        txtEmpty.setVisibility(pdfs.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
