/*
 * Opens the PDF named by the "file" extra with PDFBox and shows one full-width image per page in a
 * vertical list. onCreate loads the document and hands a renderer over it, plus the page count, to
 * PageAdapter, which renders a page only when its row is bound. The open document is the state the
 * two share: it stays open for the activity's life and onDestroy closes it. Any load failure shows
 * the unreadable-file message in place of the list.
 */
package com.obnorix.apps.documentscanner.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnorix.apps.documentscanner.R;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

/** Shows every page of the PDF at the "file" extra, or a message when it cannot be read. */
public class PDFViewerActivity extends AppCompatActivity {

    private PDDocument document;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list);
        // PDFBox's Android resources must be initialised before any document is loaded or
        // rendered, so this runs first.
        PDFBoxResourceLoader.init(getApplicationContext());
        RecyclerView recyclerView = findViewById(R.id.itemsRV);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        try {
            // A missing extra makes new File(null) throw NullPointerException, which the
            // RuntimeException branch turns into the same message as a corrupt file.
            document = PDDocument.load(new File(getIntent().getStringExtra("file")));
            recyclerView.setAdapter(new PageAdapter(new PDFRenderer(document), document.getNumberOfPages()));
        } catch (IOException | RuntimeException e) {
            TextView txtEmpty = findViewById(R.id.txtEmpty);
            txtEmpty.setText(R.string.pdf_unreadable);
            txtEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (document != null) {
                // document stays null when loading failed, so there is nothing to close then.
                document.close();
            }
        } catch (IOException ignored) {
        }
    }

    private static class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final PDFRenderer renderer;
        private final int pageCount;

        PageAdapter(PDFRenderer renderer, int pageCount) {
            this.renderer = renderer;
            this.pageCount = pageCount;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView page = new ImageView(parent.getContext());
            page.setAdjustViewBounds(true);
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The page index is the row position, zero-based. Scale 1.5 on PDFBox's 72-point base
            // gives 108 dpi, so an A4 page of 595 by 842 points renders at about 892 by 1263
            // pixels. On a render error the row is cleared so a recycled row does not show another
            // page.
            try {
                ((ImageView) holder.itemView).setImageBitmap(renderer.renderImage(position, 1.5f));
            } catch (IOException e) {
                ((ImageView) holder.itemView).setImageDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }
    }
}
