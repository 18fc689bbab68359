/*
 * Binds DocumentModel rows to the item_document layout and reports taps through
 * OnDocumentClickListener. The list is held by reference, so a caller refills it in place and
 * calls notifyDataSetChanged to refresh. pdfModel is the shared factory the PDF screens use to
 * turn a File into a row.
 */
package com.obnorix.apps.documentscanner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnorix.apps.documentscanner.R;
import com.obnorix.apps.documentscanner.models.DocumentModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Rows of documents or PDFs: thumbnail, name and last change; a tap hands on the file. */
public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ViewHolder> {

    /**
     * Receives the tapped row's absolute file path and its PDF flag, so one listener can route
     * PDFs and images differently.
     */
    public interface OnDocumentClickListener {
        void onDocumentClick(String path, boolean isPDF);
    }

    private final Context context;
    private final List<DocumentModel> documents;
    private final OnDocumentClickListener listener;

    /** from names the screen that lists; every screen shows its rows alike. */
    public DocumentsAdapter(Context context, List<DocumentModel> documents, String from,
                            OnDocumentClickListener listener) {
        this.context = context;
        this.documents = documents;
        this.listener = listener;
    }

    /** A PDF file as a row named after the file. */
    public static DocumentModel pdfModel(File file) {
        DocumentModel model = new DocumentModel();
        model.setDocFile(file);
        // The display name is stored in the fileType field, and onBindViewHolder reads it back
        // from there as the row title.
        model.setFileType(file.getName());
        // Day first, then month, four-digit year and 24-hour time with seconds; File.lastModified
        // gives 0 for a missing file, which formats as the start of the epoch in local time.
        model.setLastModified(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(file.lastModified())));
        model.setPDF(true);
        return model;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_document, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DocumentModel model = documents.get(position);
        holder.txtName.setText(model.getFileType());
        holder.txtDate.setText(model.getLastModified());
        if (model.getThumbnail() != null) {
            holder.imgThumb.setImageBitmap(model.getThumbnail());
        } else {
            // The else branch is needed because holders are recycled and would otherwise keep the
            // previous row's bitmap.
            holder.imgThumb.setImageResource(R.drawable.nav_document_selected_state);
        }
        // The model is captured at each bind, so a recycled holder always reports the row it
        // currently shows.
        holder.itemView.setOnClickListener(v -> listener.onDocumentClick(model.getDocFile().getAbsolutePath(), model.isPDF()));
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgThumb;
        final TextView txtName;
        final TextView txtDate;

        ViewHolder(View itemView) {
            super(itemView);
            imgThumb = itemView.findViewById(R.id.imgThumb);
            txtName = itemView.findViewById(R.id.txtName);
            txtDate = itemView.findViewById(R.id.txtDate);
        }
    }
}
