/*
 * Fills the hashtag screen's RecyclerView from FeedController.items, with a fixed header first and
 * the controller's loading footer last. Item rows are made and filled by a RecordListAdapter over
 * the same items, used as a row builder; the header and footer views are never rebound.
 */
package com.torrevio.torrevio.ui.mainpage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torrevio.torrevio.controller.FeedController;
import com.torrevio.torrevio.ui.record.RecordListAdapter;

/**
 * The hashtag screen's list: the header, the controller's feed items, then its loading footer.
 * Tapping an item plays the feed from it and opens the full player.
 */
public class HashTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0, ITEM = 1, FOOTER = 2;
    private final Context mContext;
    private final View mHeader;
    private final FeedController mController;

    public HashTagAdapter(Context context, View header, FeedController controller) {
        mContext = context;
        mHeader = header;
        mController = controller;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 items, position 0 is the header, 1 to 3 are items, and 4, past the item
        // count, is the footer.
        return position == 0 ? HEADER : position > mController.items.size() ? FOOTER : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // an item row is only asked for while the feed has items
        View v = viewType == HEADER ? mHeader : viewType == FOOTER ? mController.loadingFooter
                : rows().getView(0, null, parent);
        if (viewType == ITEM) {
            // Gives the row full width and its own height as RecyclerView layout params.
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item at position p is feed entry p - 1.
        if (getItemViewType(position) == ITEM) {
            rows().getView(position - 1, holder.itemView, (ViewGroup) holder.itemView.getParent());
        }
    }

    /** The record list's own row binding, which also plays the feed from a tapped row. */
    private RecordListAdapter rows() {
        return new RecordListAdapter(mContext, mController.items, mController.items, "NEW");
    }

    @Override
    public int getItemCount() {
        // Two extra positions, header and footer, so both show even with an empty feed.
        return mController.items.size() + 2;
    }
}
