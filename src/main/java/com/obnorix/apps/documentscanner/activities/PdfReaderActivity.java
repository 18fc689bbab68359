/*
 * Searches all of external storage for PDF files when the screen is created, turns each into a
 * list row and shows them; tapping a row opens its path in PDFViewerActivity. The search runs only
 * once, so files added later appear only when the screen is opened again.
 */
package com.obnorix.apps.documentscanner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnorix.apps.documentscanner.R;
import com.obnorix.apps.documentscanner.adapters.DocumentsAdapter;
import com.obnorix.apps.documentscanner.models.DocumentModel;
import com.obnorix.apps.documentscanner.utils.Constants;

import java.io.File;
import java.util.ArrayList;

/** Below Android R: the PDF files on external storage; a tap opens one in the viewer. */
public class PdfReaderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list);
        ArrayList<DocumentModel> pdfs = new ArrayList<>();
        for (File file : Constants.findFiles(Environment.getExternalStorageDirectory(), ".pdf")) {
            pdfs.add(DocumentsAdapter.pdfModel(file));
        }
        RecyclerView recyclerView = findViewById(R.id.itemsRV);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new DocumentsAdapter(this, pdfs, "reader", (path, isPDF) ->
                startActivity(new Intent(this, PDFViewerActivity.class).putExtra("file", path))));
        // The empty message follows the scan result, so storage with no PDFs shows text instead of
        // a blank list.
        findViewById(R.id.txtEmpty).setVisibility(pdfs.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
