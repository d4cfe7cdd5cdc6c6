/*
 * Lists albums for one record, each row showing whether the record is in that album, and toggles
 * that membership when a row is tapped. The tap flips album.isIn and repaints at once, then sends
 * an add or delete request; only the error listener acts, restoring the old flag on the album at
 * the tapped index and repainting the same row. The list is held by reference, so albums that
 * other code adds to it show up here after notifyDataSetChanged.
 */
package com.torrevio.torrevio.ui.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.AlbumData;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.network.Network;

import java.util.ArrayList;

public class DialogAddToAlbumAdapter extends BaseAdapter {
	private final String TAG = "AddAlbumAdapter";
	private LayoutInflater inflater = null;
	/**
	 * The constructor replaces this with the caller's list, keeping the same instance rather than
	 * a copy.
	 */
	private ArrayList<AlbumData> mAlbumList = new ArrayList<AlbumData>();
	private RecordData mRecordData = null;
	private Context mContext = null;
	
	public DialogAddToAlbumAdapter(Context context, RecordData data, ArrayList<AlbumData> list){
		inflater = LayoutInflater.from(context);
		mContext = context;
		mRecordData = data;
		mAlbumList = list;
	}
	
	public int getCount(){
		return mAlbumList.size();
	}
	
	public AlbumData getItem(int position){
		return mAlbumList.get(position);
	}
	
	public long getItemId(int position){
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent){
		final AlbumData album = getItem(position);
		
		// A fresh row is inflated on every call and convertView is ignored, so each holder belongs
		// to one row only; the rollback callbacks depend on that when they repaint it later.
		final ViewHolder viewHolder = new ViewHolder();
		// With a null parent, the root layout params in the XML are not applied.
		View v = inflater.inflate(R.layout.item_add_to_album, null);
		viewHolder.mBtnAlbum = (LinearLayout)v.findViewById(R.id.btn_album);
		viewHolder.mTxtAlbum = (TextView)v.findViewById(R.id.txt_album);
		viewHolder.mIconAlbum = (ImageView)v.findViewById(R.id.icon_album);
		v.setTag(viewHolder);
		
		viewHolder.mTxtAlbum.setText(album.title);
		updateView(viewHolder, album);
		
		viewHolder.mBtnAlbum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request is queued before the flag flips, but Volley delivers its callbacks
				// later on the main thread, so a rollback always lands after this assignment.
				if(album.isIn){
					deleteRecord(album.albumID, position, viewHolder);
					album.isIn = false;
					updateView(viewHolder, album);
				}
				else{
					addRecord(album.albumID, position, viewHolder);
					album.isIn = true;
					updateView(viewHolder, album);
				}
			}
		});
		
		return v;
	}
	
	/**
	 * Shows the check icon and blue text when the record is in the album; INVISIBLE rather than
	 * GONE keeps the icon's space, so the title does not shift when toggled.
	 */
	public void updateView(ViewHolder viewHolder, AlbumData albumData){
		if(albumData.isIn){
			viewHolder.mIconAlbum.setVisibility(View.VISIBLE);
			viewHolder.mTxtAlbum.setTextColor(mContext.getResources().getColor(R.color.blue));
		}
		else{
			viewHolder.mIconAlbum.setVisibility(View.INVISIBLE);
			viewHolder.mTxtAlbum.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
		}
	}
	
	/**
	 * The network call takes recordID first and albumID second; deleteRecord passes them in the
	 * opposite order.
	 */
	public void addRecord(String albumID, final int index, final ViewHolder viewHolder){
		Network.addRecordToAlbum(mRecordData.recordID, albumID, 
    		new Response.Listener<String>() {

    			@Override
    			public void onResponse(String response){
    				
    			}
    		}, 
    		new Response.ErrorListener() {

    			// Roll back the optimistic state change
    			@Override
    			public void onErrorResponse(VolleyError error){
    				// The album is found again by the index captured at tap time, which assumes
    				// the list has not been reordered or prepended to since then.
    				mAlbumList.get(index).isIn = false;
    				updateView(viewHolder, mAlbumList.get(index));
    			}
    	});
	}
	
	public void deleteRecord(String albumID, final int index, final ViewHolder viewHolder){
		Network.deleteRecordFromAlbum(albumID, mRecordData.recordID, 
    		new Response.Listener<String>() {

    			@Override
    			public void onResponse(String response){
		
    			}
    		}, 
    		new Response.ErrorListener() {

    			// Roll back the optimistic state change
    			@Override
    			public void onErrorResponse(VolleyError error){
    				mAlbumList.get(index).isIn = true;
    				updateView(viewHolder, mAlbumList.get(index));
    			}
    	});	
	}
	
	/**
	 * Holds a row's child views so that updateView and the rollbacks can repaint the row without
	 * new lookups.
	 */
	class ViewHolder{
		public LinearLayout mBtnAlbum;
		public TextView mTxtAlbum;
		public ImageView mIconAlbum;
	}

}
