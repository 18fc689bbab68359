/*
 * Shows a document's files as grid tiles and runs a selection mode over them. The multiSelect flag
 * and the checked set are the shared state: a long press on a file tile turns selection on and
 * checks that tile, later taps toggle tiles, and emptying the set turns selection off. Each change
 * is reported through OnSelectionChangedListener. The constructor hands deleteChecked to the
 * application object so a delete can be started from outside the grid. Outside selection, the
 * folder tile offers camera or gallery, a PDF tile opens the viewer, and image tiles do nothing
 * when tapped.
 */
package com.obnorix.apps.documentscanner.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.obnorix.apps.documentscanner.R;
import com.obnorix.apps.documentscanner.activities.MainActivity;
import com.obnorix.apps.documentscanner.activities.PDFViewerActivity;
import com.obnorix.apps.documentscanner.activities.PhotosSelectionActivity;
import com.obnorix.apps.documentscanner.models.DocumentModel;
import com.obnorix.apps.documentscanner.utils.Constants;
import com.obnorix.apps.documentscanner.utils.MyApplication;
import com.scanlibrary.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The grid of one document: its pages (or PDFs) and, in image mode, a trailing tile for the
 * folder itself that adds a page. A long press starts selection; the checked files can then be
 * deleted through MyApplication.onExecuteMultiDelete.
 */
public class InnerDocumentsAdapter extends ThumbHolder.Adapter {

    public interface OnSelectionChangedListener {
        void onSelectionChanged(boolean multiSelect);
    }

    private final Context context;
    private final List<DocumentModel> documents;
    private final boolean isPDF;
    private final OnSelectionChangedListener listener;
    /**
     * Membership relies on DocumentModel's equals and hashCode; the set keeps no order, and
     * getCheckedModel restores it from the list.
     */
    private final Set<DocumentModel> checked = new HashSet<>();
    private boolean multiSelect = false;

    public InnerDocumentsAdapter(Context context, List<DocumentModel> documents, boolean isPDF,
                                 OnSelectionChangedListener listener) {
        this.context = context;
        this.documents = documents;
        this.isPDF = isPDF;
        this.listener = listener;
        ((MyApplication) context.getApplicationContext()).setMultiDelete(this::deleteChecked);
    }

    /** The checked files in grid order. */
    public ArrayList<DocumentModel> getCheckedModel() {
        ArrayList<DocumentModel> models = new ArrayList<>();
        for (DocumentModel model : documents) {
            if (checked.contains(model)) {
                models.add(model);
            }
        }
        return models;
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
        DocumentModel model = documents.get(position);
        // The folder tile is recognised only by its file being a directory; it can never be
        // checked and never shows a checkbox.
        boolean isFolderTile = model.getDocFile().isDirectory();
        if (isFolderTile) {
            holder.imgThumb.setImageResource(R.drawable.nav_home_selected_state);
            holder.showName(context.getString(R.string.add_page));
        } else if (isPDF) {
            holder.imgThumb.setImageResource(R.drawable.nav_document_selected_state);
            holder.showName(model.getDocFile().getName());
        } else {
            holder.imgThumb.setImageBitmap(Constants.decodeSampled(model.getDocFile().getPath(), 256));
            holder.showName(null);
        }
        // Both visibility and checked state are set on every bind because recycled tiles carry the
        // previous row's values.
        holder.chkSelected.setVisibility(multiSelect && !isFolderTile ? View.VISIBLE : View.GONE);
        holder.chkSelected.setChecked(checked.contains(model));
        holder.itemView.setOnLongClickListener(v -> {
            if (isFolderTile) {
                // Returning false leaves the long press unhandled, so the folder tile never enters
                // selection.
                return false;
            }
            if (!multiSelect) {
                multiSelect = true;
                listener.onSelectionChanged(true);
            }
            checked.add(model);
            // A full refresh is needed because entering selection must show checkboxes on every
            // visible tile, not only this one.
            notifyDataSetChanged();
            return true;
        });
        holder.itemView.setOnClickListener(v -> {
            if (multiSelect) {
                if (!isFolderTile) {
                    toggle(model);
                }
            } else if (isFolderTile) {
                addPage(model.getDocFile().getAbsolutePath());
            } else if (isPDF) {
                context.startActivity(new Intent(context, PDFViewerActivity.class)
                        .putExtra("file", model.getDocFile().getAbsolutePath()));
            }
        });
    }

    private void toggle(DocumentModel model) {
        // remove returns false when the model was not checked, which means this tap checks it
        // instead.
        if (!checked.remove(model)) {
            checked.add(model);
        }
        if (checked.isEmpty()) {
            // Unchecking the last file leaves selection mode, so the refresh that follows hides
            // all checkboxes.
            endSelection();
        }
        notifyDataSetChanged();
    }

    private void endSelection() {
        checked.clear();
        multiSelect = false;
        listener.onSelectionChanged(false);
    }

    /** Camera (OK) or gallery (NO) adds a page to the document folder at path. */
    private void addPage(String path) {
        DialogUtils.createCameraGalleryDialog(context, new DialogUtils.DialogPageOnClickListener() {
            @Override
            public void onOKButtonOnClick() {
                context.startActivity(new Intent(context, MainActivity.class).putExtra("path", path));
            }

            @Override
            public void onNOButtonOnClick() {
                context.startActivity(new Intent(context, PhotosSelectionActivity.class)
                        .putExtra("isFrom", true).putExtra("path", path));
            }
        }).show();
    }

    private void deleteChecked() {
        // Iterates a fresh list from getCheckedModel, so removing from documents inside the loop
        // cannot disturb the iteration. A file whose delete fails stays in the grid and is only
        // unchecked by endSelection.
        for (DocumentModel model : getCheckedModel()) {
            if (model.getDocFile().delete()) {
                documents.remove(model);
            }
        }
        endSelection();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }
}
