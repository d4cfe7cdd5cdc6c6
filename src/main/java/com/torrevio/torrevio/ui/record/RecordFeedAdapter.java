/*
 * Binds a list of RecordData objects to feed rows inflated from item_feed_record_data. Each row
 * shows the record's image twice (as a background and as a rounded image), plus its title, artist
 * name and formatted hit, like and comment counts. getView reuses rows through a ViewHolder stored
 * in the row's tag, and it rebinds every field and both click listeners on each call. The play
 * button raises the hit count at most once per record, as judged by the player service, and then
 * hands the record to the service to play. Tapping the rest of the row opens PlayerFullActivity
 * with the record.
 */
package com.torrevio.torrevio.ui.record;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.PlayerFullActivity;
import com.torrevio.torrevio.model.images.RoundedCornerNetworkImageView;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;

public class RecordFeedAdapter extends BaseAdapter {
	/**
	 * Caches the row's child views so that recycled rows skip findViewById; it is stored as the
	 * row view's tag.
	 */
	class ViewHolder{
		public RelativeLayout btn_feed_record;
		public NetworkImageView img_feed_record_bg;
		public RoundedCornerNetworkImageView img_feed_record;
		public TextView txt_feed_record_title;
		public TextView txt_feed_record_user_name;
		public ImageView btn_play;
		public TextView txt_feed_record_hit;
		public TextView txt_feed_record_like;
		public TextView txt_feed_record_comment;
	}
	private ArrayList<RecordData> mRecordDatas;
	private final String TAG = "BaseRecordListAdapter";
	private LayoutInflater inflater = null;
	private ViewHolder viewHolder = null;
	private Context mContext = null;
	public int mAdapterPosition = 0;
	/**
	 * Wraps a single record in a one-element list so the adapter can show it like any other feed.
	 */
	public RecordFeedAdapter(Context context, RecordData data) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		ArrayList<RecordData> datas = new ArrayList<RecordData>();
		datas.add(data);
		setRecordDatas(datas);
	}

	public RecordFeedAdapter(Context context, ArrayList<RecordData> data) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		setRecordDatas(data);
	}

	/**
	 * Keeps a reference to the given list, so the count and the items follow whatever the caller
	 * later does to that list.
	 */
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final RecordData record = getItem(position);
		if (v == null) {
			viewHolder = new ViewHolder();
			v= inflater.inflate(R.layout.item_feed_record_data, null);
			viewHolder.btn_feed_record	= (RelativeLayout) v.findViewById(R.id.btn_feed_record);
			viewHolder.img_feed_record_bg	= (NetworkImageView) v.findViewById(R.id.img_feed_record_bg);
			viewHolder.img_feed_record	= (RoundedCornerNetworkImageView) v.findViewById(R.id.img_feed_record);
			viewHolder.txt_feed_record_title	= (TextView) v.findViewById(R.id.txt_feed_record_title);
			viewHolder.txt_feed_record_user_name	= (TextView) v.findViewById(R.id.txt_feed_record_user_name);
			viewHolder.btn_play	= (ImageView) v.findViewById(R.id.btn_play);
			viewHolder.txt_feed_record_hit	= (TextView) v.findViewById(R.id.txt_feed_record_hit);
			viewHolder.txt_feed_record_like	= (TextView) v.findViewById(R.id.txt_feed_record_like);
			viewHolder.txt_feed_record_comment	= (TextView) v.findViewById(R.id.txt_feed_record_comment);
			v.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) v.getTag();
		}
		if (viewHolder != null) {
			// Both images load the same URL, built from the encoded record.image, through the
			// shared Volley image loader.
			viewHolder.img_feed_record_bg.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(record.image)), ImageCacheManager.getInstance().getImageLoader());
			viewHolder.img_feed_record.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(record.image)), ImageCacheManager.getInstance().getImageLoader());
			viewHolder.txt_feed_record_title.setText(record.title);
			viewHolder.txt_feed_record_user_name.setText(record.getArtistName());
			viewHolder.txt_feed_record_hit.setText(Utils.coolFormat(record.hit));
			viewHolder.txt_feed_record_like.setText(Utils.coolFormat(record.like));
			viewHolder.txt_feed_record_comment.setText(Utils.coolFormat(record.comment));
			// The holder is put on the button's tag so the click handler can reach this row's hit
			// text.
			viewHolder.btn_play.setTag(viewHolder);
			viewHolder.btn_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder propertyHolder = (ViewHolder) v.getTag();
					// The hit counter is raised locally only when the player service reports the
					// record as not yet hit, so repeated plays do not inflate the shown count. The
					// text is refreshed through the holder taken from the tag.
					if (!TorreVioApplication.playerService.checkAlreadyHit(record)) {
						record.hit++;
						propertyHolder.txt_feed_record_hit.setText(Utils.coolFormat(record.hit));
					}
					// The service receives the record through setSingleRecord first and is then
					// asked to play that same record.
					TorreVioApplication.playerService.setSingleRecord(record);
					TorreVioApplication.playerService.playRecordByDataInPlayList(record);
				}
			});
			viewHolder.btn_feed_record.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PlayerFullActivity.class);
					// The whole RecordData is passed as the "recordData" extra, which putExtra
					// accepts only for Serializable or Parcelable values.
					intent.putExtra("recordData", record);
					mContext.startActivity(intent);
				}
			});
		}
		return v;
	}
}
