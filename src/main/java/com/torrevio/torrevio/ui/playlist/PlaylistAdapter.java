/*
 * Binds MainPlaylistActivity's records to rows showing title and artist and handles taps on them.
 * Mode and selection live in MainPlaylistActivity's static normalMode and checkedStates, read on
 * every bind and every tap, so the screen changes them and the adapter follows.
 */
package com.torrevio.torrevio.ui.playlist;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.model.RecordData;

import java.util.ArrayList;

/**
 * Rows of MainPlaylistActivity. In edit mode a tap toggles the row's entry in
 * MainPlaylistActivity.checkedStates; otherwise it plays the row's record from the loaded list.
 * Either way the record.update broadcast lets the screen recount and refresh its cover.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<RecordData> mPlaylists;

    public PlaylistAdapter(Context context, ArrayList<RecordData> playlists, FragmentManager fragmentManager) {
        mContext = context;
        mPlaylists = playlists;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView title, artist;

        ViewHolder(View v) {
            super(v);
            checkBox = (CheckBox) v.findViewById(R.id.playlist_checkbox);
            title = (TextView) v.findViewById(R.id.txt_music_title);
            artist = (TextView) v.findViewById(R.id.txt_music_artist);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final RecordData record = mPlaylists.get(position);
        holder.title.setText(record.title);
        holder.artist.setText(record.getArtistName());
        // The box shows only in edit mode.
        holder.checkBox.setVisibility(MainPlaylistActivity.normalMode ? View.GONE : View.VISIBLE);
        // checkedStates is indexed like the playlist; a position past its end shows unchecked
        // instead of throwing.
        holder.checkBox.setChecked(position < MainPlaylistActivity.checkedStates.size() && MainPlaylistActivity.checkedStates.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so the toggle hits the row's current position even if rows
                // moved since binding, while the played record is the one captured at bind.
                int index = holder.getAdapterPosition();
                if (MainPlaylistActivity.normalMode) {
                    TorreVioApplication.playerService.playRecordByDataInPlayList(record);
                } else if (index < MainPlaylistActivity.checkedStates.size()) {
                    MainPlaylistActivity.checkedStates.set(index, !MainPlaylistActivity.checkedStates.get(index));
                }
                // Sent in both modes after the state change, so listeners read the new
                // checkedStates.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.torrevio.torrevio.broadcast.record.update"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPlaylists.size();
    }
}
