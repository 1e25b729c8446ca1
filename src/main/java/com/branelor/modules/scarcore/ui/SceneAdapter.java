/*
 * Binds a list of media items to rows that show a thumbnail, a placed-count badge and add and
 * remove buttons. Row views are inflated and wired once in createSceneViewHolder, then filled per
 * position in bindViewHolder. A click on either button passes the row's current adapter position
 * to the ItemActionListener, and the owner decides what to change. The adapter keeps the list
 * reference it is given, and setItems swaps that reference without notifying the RecyclerView. A
 * caller that replaces or edits the list must call one of the notify methods afterwards.
 */
package com.branelor.modules.scarcore.ui;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.branelor.modules.scarcore.R;
import com.branelor.modules.scarcore.arcontent.MediaItem;

import java.util.List;

public class SceneAdapter extends RecyclerView.Adapter {

    private List<MediaItem> items;
    private ItemActionListener listener;

    private RequestManager requestManager;

    public SceneAdapter(List<MediaItem> items, RequestManager requestManager, ItemActionListener listener) {
        this.items = items;
        this.requestManager = requestManager;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not used.
        return createSceneViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates SceneViewHolder instances.
        bindViewHolder((SceneViewHolder) holder, position);
    }

    public SceneViewHolder createSceneViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scarcore_recycler_ar_scene_item, parent, false);
        SceneViewHolder holder = new SceneViewHolder(view);

        // Click listeners are set once per holder, not per bind. The position is read when the
        // click happens, so a recycled holder reports the row it shows at that moment.
        holder.addButton.setOnClickListener(v -> onAddClicked(holder, v));
        holder.removeButton.setOnClickListener(v -> onRemoveClicked(holder, v));

        return holder;
    }

    private void onAddClicked(SceneViewHolder holder, View view) {
        final int adapterPosition = holder.getAdapterPosition();
        // NO_POSITION is returned while the row is being removed or an adapter change is not yet
        // laid out, and such a click is dropped rather than sent with index -1.
        if (adapterPosition != RecyclerView.NO_POSITION) {
            listener.onAdd(adapterPosition);
        }
    }

    private void onRemoveClicked(SceneViewHolder holder, View view) {
        final int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition != RecyclerView.NO_POSITION) {
            listener.onRemove(adapterPosition);
        }
    }

    public void bindViewHolder(SceneViewHolder holder, int position) {
        MediaItem item = items.get(position);
        // Glide shows the default image until the source loads. Loading into the same ImageView
        // replaces any request left by a recycled row.
        requestManager
                .load(item.getSource())
                .apply(RequestOptions.placeholderOf(R.drawable.scarcore_default_image))
                .into(holder.thumbnail);
        // The badge shows only for a positive getPlacedCount(). INVISIBLE, unlike GONE, keeps its
        // space, so every row keeps the same layout. The text is still set, for example to "0".
        holder.cardView.setVisibility(item.getPlacedCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.countText.setText(String.valueOf(item.getPlacedCount()));
    }

    public void setItems(List<MediaItem> items) {
        // Only the reference changes. The RecyclerView keeps its old item count until a notify
        // call.
        this.items = items;
    }

    /**
     * An inner class rather than a static one, so it can read the outer adapter's members.
     */
    public class SceneViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView thumbnail;
        private AppCompatImageView addButton;
        private AppCompatImageView removeButton;
        private TextView countText;
        private CardView cardView;

        SceneViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.scarcore_item_image);
            addButton = view.findViewById(R.id.scarcore_add_object);
            removeButton = view.findViewById(R.id.scarcore_remove_object);
            countText = view.findViewById(R.id.count_item_text_view);
            cardView = view.findViewById(R.id.card_view);
        }
    }
}
