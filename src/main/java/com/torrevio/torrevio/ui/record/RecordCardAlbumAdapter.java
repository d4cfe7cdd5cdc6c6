/*
 * Reuses the record cards for an album screen and adds a remove-from-album button to each row.
 * getView lets the base adapter build and bind the row, then shows the button when the album
 * belongs to the logged-in user and wires it to a confirm dialog. A confirmed removal calls the
 * server and, on success, broadcasts the row position so that the album screen can refresh.
 * setActivity must be called before the list is drawn, because the album data is read from that
 * activity.
 */
package com.torrevio.torrevio.ui.record;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.AlbumRecordListController;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.album.AlbumActivity;
import com.torrevio.torrevio.util.SingleToast;

public class RecordCardAlbumAdapter extends RecordCardAdapter {
	/**
	 * Set only through setActivity; getView and the dialog callbacks read mAlbumData from it and
	 * fail if it is still null.
	 */
	private AlbumActivity mActivity;

	/**
	 * The album controller is passed up as a RecordListController, so it supplies getCount and
	 * getItem for the base adapter.
	 */
	public RecordCardAlbumAdapter(Context context, AlbumRecordListController recordListController, Fragment fragment) {
		super(context, recordListController, fragment);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		
		RelativeLayout btnDelete = (RelativeLayout) v.findViewById(R.id.btn_delete_from_album);
		// The button is made visible only when the album owner's userID matches the logged-in
		// user.
		if(mActivity.mAlbumData.user.userID.equals(AuthUserData.userData.userID)) {
			btnDelete.setVisibility(View.VISIBLE);
		}
	
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mActivity);
				builder.setCancelable(false)
						.setTitle(R.string.alert_record_delete_from_album_title)
						.setMessage(R.string.alert_record_delete_from_album_message)
						.setPositiveButton(R.string.alert_yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Both ids are read when yes is tapped, not when the row
										// was bound.
										String albumID = mActivity.mAlbumData.albumID;
										String recordID = getItem(position).recordID;
										
										Network.deleteRecordFromAlbum(albumID, recordID, new Response.Listener<String>() {

											@Override
											public void onResponse(String response) {
												String success = mActivity.getString(R.string.alert_player_remove_success);
												SingleToast.show(mActivity.getBaseContext(), success, Toast.LENGTH_SHORT);
												// The removed row's position rides along so that the
												// receiver knows which entry went away.
												Intent intent = new Intent("com.torrevio.torrevio.broadcast.album.record.refresh");
												intent.putExtra("position", position);
												LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError error) {
												// A failed call only shows a toast, and the list is
												// left as it was.
												String failure = mActivity.getString(R.string.alert_delete_fail);
												SingleToast.show(mActivity.getBaseContext(), failure, Toast.LENGTH_SHORT);
											}
										});
										

									}
								})
						.setNegativeButton(R.string.alert_no,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		
		
		return v;
	}

	public void setActivity(AlbumActivity activity) {
		mActivity = activity;
	}
}
