/*
 * Binds RecordData items to rows inflated from item_record_list, showing an image, a title, an
 * artist and, depending on the type string, a rank number. Rows reuse a ViewHolder kept in the
 * view's tag, and each getView call rebinds the data and the click listener. Tapping a row
 * replaces the player service's playlist with mPlaylist, plays the tapped record and opens
 * PlayerFullActivity with it.
 */
package com.torrevio.torrevio.ui.record;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.PlayerFullActivity;
import com.torrevio.torrevio.model.images.RoundedCornerNetworkImageView;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;

public class RecordListAdapter extends BaseAdapter {
	class ViewHolder {
		public LinearLayout container_record;
		public RoundedCornerNetworkImageView img_music;
		public TextView txt_music_title;
		public ImageView btn_more;
		public TextView txt_artist_name;
		public TextView txt_rank;
	}
	/**
	 * mRecordDatas supplies the rows that are shown. mPlaylist is what the player receives on a
	 * tap, and the two lists may differ.
	 */
	private ArrayList<RecordData> mRecordDatas, mPlaylist;
	private String type;
	private final String TAG = "BaseRecordListAdapter";
	private ViewHolder viewHolder = null;
	private Context mContext = null;
	public int mAdapterPosition = 0;
	public RecordListAdapter(Context context, ArrayList<RecordData> data, ArrayList<RecordData> playlist, String type ) {
		mContext = context;
		this.type = type;
		setRecordDatas(data);
		mPlaylist = playlist;
	}
	public void setRecordDatas(ArrayList<RecordData> data) {
		mRecordDatas = data;
	}
	@Override
	public int getCount() {
		return mRecordDatas.size();
	}
	@Override
	public RecordData getItem(int position) {
		return mRecordDatas.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final RecordData record = getItem(position);			
		if (v == null) {
			viewHolder = new ViewHolder();
			v = ViewGroup.inflate(mContext, R.layout.item_record_list, null);
			viewHolder.container_record = (LinearLayout) v.findViewById(R.id.container_record);
			viewHolder.img_music = (RoundedCornerNetworkImageView) v.findViewById(R.id.img_record);
			// The default image is set once, when the row is created, because it does not depend
			// on the record.
			viewHolder.img_music.setDefaultImageResId(R.drawable.music_default);
			viewHolder.txt_music_title = (TextView) v.findViewById(R.id.txt_music_title);
			viewHolder.txt_artist_name = (TextView) v.findViewById(R.id.txt_music_artist);
			viewHolder.txt_rank = (TextView) v.findViewById(R.id.txt_rank);
			v.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)v.getTag();
		}			
		if(viewHolder != null) {
			viewHolder.img_music.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(record.image)), ImageCacheManager.getInstance().getImageLoader());
			viewHolder.txt_music_title.setText(record.title);
			viewHolder.txt_artist_name.setText(record.getArtistName());
			// For "POPULAR" and "NEW" the rank is hidden and the title is padded 30 pixels on the
			// left. type must not be null, because equals is called on it.
			if (type.equals("POPULAR") || type.equals("NEW")) {
				viewHolder.txt_rank.setVisibility(View.GONE);
				viewHolder.txt_music_title.setPadding(30, 0, 0, 0);
			}
			else if(type.equals("RANKING")) {
				// The rank is one-based and shifts by three for each unit of mAdapterPosition. For
				// position 1 with mAdapterPosition 2 it shows 1 + 1 + 6 = 8.
				viewHolder.txt_rank.setText(Integer.toString(position + 1 + mAdapterPosition * 3));
			}
			viewHolder.container_record.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The playlist is set before playback is requested, so the record is played
					// within mPlaylist.
					TorreVioApplication.playerService.setPlayList(mPlaylist);
					TorreVioApplication.playerService.playRecordByDataInPlayList(record);
					Intent intent = new Intent(mContext, PlayerFullActivity.class);
					intent.putExtra("recordData", record);
					mContext.startActivity(intent);
				}
			});
		}
		return v;
	}
}
