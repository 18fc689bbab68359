/*
 * Inflates the item_thumb tile and keeps its four views for the grid adapters. The nested Adapter
 * base supplies onCreateViewHolder, so subclasses only bind and count. Each subclass decides which
 * optional views it uses: only InnerDocumentsAdapter touches the checkbox and only
 * PhotosSelectionAdapter the remove button.
 */
package com.obnorix.apps.documentscanner.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnorix.apps.documentscanner.R;

/** The views of one grid tile (item_thumb), shared by the grid adapters. */
class ThumbHolder extends RecyclerView.ViewHolder {
    final ImageView imgThumb;
    final TextView txtName;
    final CheckBox chkSelected;
    final Button btnRemove;

    ThumbHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumb, parent, false));
        imgThumb = itemView.findViewById(R.id.imgThumb);
        txtName = itemView.findViewById(R.id.txtName);
        chkSelected = itemView.findViewById(R.id.chkSelected);
        btnRemove = itemView.findViewById(R.id.btnRemove);
    }

    void showName(String name) {
        txtName.setText(name);
        // A null name hides the label completely, so image-only tiles keep no space for an empty
        // caption.
        txtName.setVisibility(name == null ? View.GONE : View.VISIBLE);
    }

    /** A grid adapter whose tiles are ThumbHolders. */
    abstract static class Adapter extends RecyclerView.Adapter<ThumbHolder> {
        @NonNull
        @Override
        public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ThumbHolder(parent);
        }
    }
}
