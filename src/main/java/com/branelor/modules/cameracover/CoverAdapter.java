/*
 * Binds a list of saved covers, each a map holding a title and an image path, to list rows, and
 * passes taps back to a listener by position. The adapter works on the caller's list: addItem and
 * removeItem change it and then tell the RecyclerView which row changed, so the list and the rows
 * stay in step.
 */
package com.branelor.modules.cameracover;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.branelor.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of saved covers ("title", "imagePath"); a tap opens the cover, the delete button asks to delete it.
 */
public class CoverAdapter extends RecyclerView.Adapter<CoverAdapter.CoverViewHolder> {

    public interface CoverActionListener {
        void openCover(int index);

        void confirmDelete(int index);
    }

    /**
     * The caller's own list, not a copy; changing it without addItem or removeItem leaves the
     * RecyclerView's rows out of step.
     */
    private final ArrayList<HashMap<String, String>> items;
    private final RequestManager requestManager;
    private final CoverActionListener listener;

    public CoverAdapter(ArrayList<HashMap<String, String>> items, RequestManager requestManager,
                        CoverActionListener listener) {
        this.items = items;
        this.requestManager = requestManager;
        this.listener = listener;
    }

    static class CoverViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final View delete;

        CoverViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.cover_image);
            title = view.findViewById(R.id.cover_title);
            delete = view.findViewById(R.id.cover_delete);
        }
    }

    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_cover_item, parent, false);
        final CoverViewHolder holder = new CoverViewHolder(view);
        // Listeners are set once per holder and read the position at tap time, so a recycled row
        // reports its current item; NO_POSITION, as during a pending removal or layout, is
        // ignored.
        view.setOnClickListener(v -> {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.openCover(holder.getAdapterPosition());
            }
        });
        holder.delete.setOnClickListener(v -> {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.confirmDelete(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(CoverViewHolder holder, int position) {
        HashMap<String, String> item = items.get(position);
        holder.title.setText(item.get("title"));
        // Glide clears the image view's earlier load when the holder is reused for another item.
        requestManager.load(item.get("imagePath")).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public HashMap<String, String> getItem(int index) {
        return items.get(index);
    }

    public void addItem(HashMap<String, String> item) {
        items.add(item);
        // The new item is the last one; e.g. adding to 4 items notifies position 4.
        notifyItemInserted(items.size() - 1);
    }

    public void removeItem(int index) {
        items.remove(index);
        notifyItemRemoved(index);
    }
}
