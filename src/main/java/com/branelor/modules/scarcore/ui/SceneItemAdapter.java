package com.branelor.modules.scarcore.ui;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.branelor.modules.scarcore.R;
import com.branelor.modules.scarcore.arcontent.MediaItem;

import java.util.List;

/**
 * Grid adapter for media items. Thumbnails are loaded from the item's file path, non-image items
 * get a play icon, and clicks and long clicks are forwarded with the holder's position.
 */
public class SceneItemAdapter extends RecyclerView.Adapter {

    private List<MediaItem> items;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private RequestManager requestManager;
    private int screenWidth;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * The full screen width is stored, and holders use half of it as the thumbnail
     * height. For example, a 1080 px screen gives 540 px, one column's width in the two-column
     * grid.
     */
    public SceneItemAdapter(List<MediaItem> items, RequestManager requestManager, int screenWidth) {
        this.items = items;
        this.requestManager = requestManager;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    void setLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scarcore_recycler_item, parent, false);
        return new ItemViewHolder(view);
    }

    public void bindViewHolder(ItemViewHolder holder, int position) {
        MediaItem item = items.get(position);

        RequestOptions options;
        // A non-empty file path is loaded as the image source. Otherwise the default drawable
        // itself is loaded, so a row never keeps a recycled image.
        if (item.getFilePath() != null && !item.getFilePath().isEmpty()) {
            options = RequestOptions.placeholderOf(R.drawable.scarcore_default_image);
            requestManager
                    .load(item.getFilePath())
                    .apply(options).into(holder.thumbnail);
        } else {
            requestManager
                .load(R.drawable.scarcore_default_image)
                .into(holder.thumbnail);
        }

        // The play icon is hidden for images and shown for every other item.
        holder.playIcon.setVisibility(item.isImage() ? View.GONE : View.VISIBLE);
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        private AppCompatImageView thumbnail;
        private AppCompatImageView playIcon;

        ItemViewHolder(View view) {
            super(view);
            CardView cardView = view.findViewById(R.id.scarcore_card_view);
            playIcon = view.findViewById(R.id.ic_play_arrow);
            thumbnail = view.findViewById(R.id.scarcore_item_image);
            // Stops CardView from adding inner padding to keep the content clear of its rounded
            // corners.
            cardView.setPreventCornerOverlap(false);
            // The height is set once per holder from the screen width. Rebinding never changes it.
            thumbnail.getLayoutParams().height = screenWidth / 2;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Listeners are set after construction and may be null.
            if (clickListener != null) {
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(view, getAdapterPosition());
            }
            // Returns true even without a listener, so the long press is consumed and no click
            // follows it.
            return true;
        }
    }
}
