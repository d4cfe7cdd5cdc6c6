/*
 * Shows the signed-in user's albums in a list. When one is tapped, it sends one add request per
 * record ID to that album. onCreateView fetches the albums, and the tap listener looks the album
 * up by row position in mAlbumList, so the rows and mAlbumList must stay in the same order.
 * addRecords puts the number of requests in mPending and each success counts it down, so the
 * broadcast goes out once, after the last success.
 */
package com.torrevio.torrevio.ui.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.AlbumData;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Dialog listing the user's albums; picking one adds every given record to it, then announces
 * the change with the playlist.update broadcast.
 */
public class AddToPlaylistDialog extends DialogFragment {
	private final String TAG = "AddToPlaylistDialog";
	/**
	 * Record IDs handed in by newInstance; each one is sent to the chosen album as a string.
	 */
	private JSONArray mRecordIDs;
	private ArrayList<AlbumData> mAlbumList = new ArrayList<AlbumData>();
	/**
	 * Requests of the current addRecords call still waiting for a successful answer; each success
	 * counts it down toward zero.
	 */
	private int mPending;

	public static AddToPlaylistDialog newInstance(JSONArray recordIDs) {
		AddToPlaylistDialog frag = new AddToPlaylistDialog();
		frag.mRecordIDs = recordIDs;
		frag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return frag;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_add_to_album, container, false);
		v.findViewById(R.id.btn_add_album).setVisibility(View.GONE);
		final ListView listView = (ListView) v.findViewById(R.id.list_album);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position equals the index in mAlbumList, because titles and albums are
				// appended together.
				addRecords(mAlbumList.get(position).albumID);
			}
		});
		Network.getAlbumList(AuthUserData.userData.idname, null, 0, 10000,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						ArrayList<String> titles = new ArrayList<String>();
						try {
							// Album and title are added in the same step, so a parse failure stops
							// both at the same entry, and the albums read before it still show.
							for (int i = 0; i < response.length(); i++) {
								AlbumData album = new AlbumData(response.getJSONObject(i));
								mAlbumList.add(album);
								titles.add(album.title);
							}
						} catch (JSONException e) {
							Logger.error(TAG, e);
						}
						// The answer can arrive after the dialog has left its activity, and
						// without a Context no adapter is made.
						if (getActivity() != null) {
							listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.debug(TAG, error.toString());
					}
				});
		return v;
	}

	private void addRecords(String albumID) {
		// Set before any request is sent, so no answer counts down from a stale value. With no
		// record IDs it is zero, no request is sent and no broadcast follows.
		mPending = mRecordIDs.length();
		for (int i = 0; i < mRecordIDs.length(); i++) {
			Network.addRecordToAlbum(mRecordIDs.optString(i), albumID,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Only successes count down; a failed request is only logged. Example:
							// three IDs set mPending to 3, and the third success sends the
							// broadcast.
							if (--mPending == 0 && getActivity() != null) {
								LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
										.sendBroadcast(new Intent("com.torrevio.torrevio.broadcast.playlist.update"));
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.debug(TAG, error.toString());
						}
					});
		}
	}
}
