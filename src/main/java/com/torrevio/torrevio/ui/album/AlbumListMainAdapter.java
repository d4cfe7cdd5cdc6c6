/*
 * Shows albums as cards, each with a thumbnail, title, track count and play and share buttons,
 * from the public mAlbumDatas list, which starts empty and is filled by callers. getView inflates
 * item_album_main only when no recycled row is offered, caching the child views in a ViewHolder
 * kept as the row's tag. On every call it rebinds the data and all three click handlers for the
 * album now at that position. Play calls the album's getRecords(true), tapping the image opens
 * AlbumActivity through openAlbumPage, and share sends the album's share URL as plain text with
 * ACTION_SEND.
 */
package com.torrevio.torrevio.ui.album;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.AlbumData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.model.images.RoundedCornerNetworkImageView;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;

public class AlbumListMainAdapter extends BaseAdapter {
	private final String TAG = "AlbumListMainAdapter";
	private LayoutInflater inflater = null;
	/**
	 * Scratch slot that each getView call reassigns before use; it holds no per-row state between
	 * calls, and the click handlers never read it.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * Public and read directly by getCount and getItem, so callers that change it must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	public ArrayList<AlbumData> mAlbumDatas = null;
	private Context mContext = null;
	
	public AlbumListMainAdapter(Context context){
		this.mAlbumDatas = new ArrayList<AlbumData>();
		inflater = LayoutInflater.from(context);
		mContext = context;
	}
	
	public int getCount(){
		return mAlbumDatas.size();
	}
	
	public AlbumData getItem(int position){
		return mAlbumDatas.get(position);
	}
	
	public long getItemId(int position){
		// The id is just the position, so after the list changes an id names a slot, not an album.
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		View v = convertView;
		final AlbumData album = getItem(position);
		// A null convertView means there is no row to recycle, so child lookups happen once per
		// inflate; a recycled row already carries its holder in the tag.
		if(v == null){
			viewHolder = new ViewHolder();
			// The parent is passed with attachToRoot false so the row gets layout params from the
			// parent without being added to it here.
			v = inflater.inflate(R.layout.item_album_main, parent, false);
			
			viewHolder.mContainerImage = (LinearLayout)v.findViewById(R.id.container_album_img);
			viewHolder.mAlbumName = (TextView)v.findViewById(R.id.txt_album_name);
			viewHolder.mTrackCount = (TextView)v.findViewById(R.id.txt_track_count);
			viewHolder.mPlayBtn = (ImageButton)v.findViewById(R.id.btn_card_play);
			viewHolder.mImage = (RoundedCornerNetworkImageView)v.findViewById(R.id.img_album);
			// This image shows until the thumbnail URL finishes loading.
			viewHolder.mImage.setDefaultImageResId(R.drawable.music_default);
			viewHolder.mShareBtn = (ImageView)v.findViewById(R.id.btn_album_share);
			
			v.setTag(viewHolder);
		}
		else
			viewHolder = (ViewHolder)v.getTag();
		
		if(viewHolder != null){
			// Only the first thumbnail is used, so thumbnail must be non-empty or get(0) throws;
			// the path is URL-encoded first and then prefixed with the base URL.
			viewHolder.mImage.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(album.thumbnail.get(0))), ImageCacheManager.getInstance().getImageLoader());

			viewHolder.mAlbumName.setText(album.title);
			// For example, tracks = 12 shows "12 TRACKS".
			viewHolder.mTrackCount.setText(Integer.toString(album.tracks) + " TRACKS");
			// Listeners are replaced on every bind and capture the final album local, so a
			// recycled row always acts on the album it currently shows.
			viewHolder.mPlayBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					album.getRecords(true);
				}
			});

			viewHolder.mImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openAlbumPage(album.albumID);
				}
			});
			
			viewHolder.mShareBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String mShareUri = album.getShareUrl();
					// Without a share URL the tap does nothing.
					if(mShareUri != null){
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_TEXT, mShareUri);
						sendIntent.setType("text/plain");
						mContext.startActivity(sendIntent);
					}
				}
			});
		}
		
		return v;
	}
	
	@Override
    public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);

	}
	
	/**
	 * Starts AlbumActivity with the album id under the extra key "albumID"; the receiving side
	 * must read that same key.
	 */
	public void openAlbumPage(String albumID){
		Intent intent = new Intent(mContext, AlbumActivity.class);
		intent.putExtra("albumID", albumID);
		mContext.startActivity(intent);
	}
	

	
	class ViewHolder{
		public LinearLayout mContainerImage;
		public TextView mAlbumName;
		public TextView mTrackCount;
		public ImageButton mPlayBtn;
		public RoundedCornerNetworkImageView mImage;
		public ImageView mShareBtn;
	}
}
