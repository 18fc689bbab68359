/*
 * Shows the user's chosen images from a list it shares and changes in place. swap moves an entry
 * when rows are reordered. The remove button deletes an entry and then notifies the click callback
 * and the application object.
 */
package com.obnorix.apps.documentscanner.adapters;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnorix.apps.documentscanner.interfaces.RecyclerViewOnclick;
import com.obnorix.apps.documentscanner.utils.Constants;
import com.obnorix.apps.documentscanner.utils.MyApplication;
import com.jiajunhui.xapp.medialoader.bean.PhotoItem;

import java.util.ArrayList;
import java.util.Collections;

/** The picked images, each with a remove button; swap reorders them. */
public class PhotosSelectionAdapter extends ThumbHolder.Adapter {

    private final ArrayList<PhotoItem> photos;
    private final Context context;
    private final RecyclerViewOnclick onclick;

    public PhotosSelectionAdapter(ArrayList<PhotoItem> photos, Context context, RecyclerViewOnclick onclick) {
        this.photos = photos;
        this.context = context;
        this.onclick = onclick;
    }

    public void swap(int from, int to) {
        Collections.swap(photos, from, to);
        notifyItemMoved(from, to);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
        holder.imgThumb.setImageBitmap(Constants.decodeSampled(photos.get(position).getPath(), 256));
        holder.showName(null);
        holder.btnRemove.setVisibility(View.VISIBLE);
        holder.btnRemove.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind, because earlier removals
            // shift rows without rebinding this one. NO_POSITION means the row is already being
            // removed, so a second tap is ignored.
            int removed = holder.getAdapterPosition();
            if (removed == RecyclerView.NO_POSITION) {
                return;
            }
            photos.remove(removed);
            notifyItemRemoved(removed);
            // The callback receives the index the photo had before it was removed.
            onclick.onclick(removed);
            ((MyApplication) context.getApplicationContext()).onRemoveitemFromPhotosList();
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }
}
