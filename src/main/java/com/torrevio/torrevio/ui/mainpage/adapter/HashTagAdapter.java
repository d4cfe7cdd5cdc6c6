package com.torrevio.torrevio.ui.mainpage.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.controller.FeedController;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.model.images.RoundedCornerNetworkImageView;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.PlayerFullActivity;
import com.torrevio.torrevio.util.Utils;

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
        return position == 0 ? HEADER : position > mController.items.size() ? FOOTER : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = viewType == HEADER ? mHeader : viewType == FOOTER ? mController.loadingFooter
                : LayoutInflater.from(mContext).inflate(R.layout.item_record_list, parent, false);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != ITEM) {
            return;
        }
        final RecordData record = mController.items.get(position - 1);
        ((RoundedCornerNetworkImageView) holder.itemView.findViewById(R.id.img_record)).setImageUrl(
                Network.getBaseUrlWithSuffix(Utils.encodeUrl(record.image)), ImageCacheManager.getInstance().getImageLoader());
        ((TextView) holder.itemView.findViewById(R.id.txt_music_title)).setText(record.title);
        ((TextView) holder.itemView.findViewById(R.id.txt_music_artist)).setText(record.getArtistName());
        holder.itemView.findViewById(R.id.txt_rank).setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TorreVioApplication.playerService.setPlayList(mController.items);
                TorreVioApplication.playerService.playRecordByDataInPlayList(record);
                mContext.startActivity(new Intent(mContext, PlayerFullActivity.class).putExtra("recordData", record));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mController.items.size() + 2;
    }
}
