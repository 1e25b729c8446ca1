/*
 * Shows a list of AboutItem entries as rows with title, author, link and license text fields. The
 * RecyclerView calls onCreateViewHolder, which inflates a row and sets a click handler on its link
 * field. It then calls onBindViewHolder, which fills the four fields from the item at that
 * position and hides any field that is null or empty. A tap on the link reports the row's current
 * adapter position to the listener given at construction.
 */
package com.branelor.modules.scarcore.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branelor.modules.scarcore.R;
import com.branelor.modules.scarcore.arcontent.AboutItem;

import java.util.List;

public class AboutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AboutItem> items;

    private OnItemClickListener listener;

    interface OnItemClickListener {
        void onClick(int position);
    }

    class AboutViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView authorView;
        public TextView linkView;
        public TextView licenseView;

        public AboutViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_text_view);
            authorView = itemView.findViewById(R.id.author_text_view);
            linkView = itemView.findViewById(R.id.link_text_view);
            licenseView = itemView.findViewById(R.id.license_link_text_view);
        }
    }

    AboutAdapter(List<AboutItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Uses GONE, not INVISIBLE, so a missing field takes no space and the row closes up. VISIBLE
     * is set again because a recycled holder may have been hidden by an earlier item.
     */
    private void bindText(TextView tv, String text) {
        if (text != null && !text.isEmpty()) {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    private void onItemClick(AboutViewHolder holder, View v) {
        // The position is read at click time rather than captured at creation, because the holder
        // is reused for other rows. NO_POSITION means the row is being removed or is not laid out
        // yet, so no click is reported.
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            listener.onClick(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public AboutViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(
                        R.layout.scarcore_about_item,
                        viewGroup,
                        false
                );
        AboutViewHolder holder = new AboutViewHolder(view);
        // Only the link field is clickable, and its handler is set once per holder here rather
        // than on every bind.
        holder.linkView.setOnClickListener(v -> onItemClick(holder, v));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder is the only source of holders.
        bindItem((AboutViewHolder) holder, position);
    }

    public void bindItem(AboutViewHolder holder, int position) {
        AboutItem item = items.get(position);
        bindText(holder.titleView, item.getTitle());
        bindText(holder.authorView, item.getAuthor());
        bindText(holder.linkView, item.getLink());
        bindText(holder.licenseView, item.getLicense());
    }

    /**
     * Replaces the list without notifying, so the caller must call a notify method before the
     * change shows.
     */
    void setItems(List<AboutItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

}
