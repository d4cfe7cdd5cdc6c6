/*
 * Dialog for adding one record to the user's albums. newInstance stores the record in the
 * arguments, and onCreate reads it back into mRecordData. onCreateView then asks the network for
 * the albums of AuthUserData.userData.idname with this record's id and builds the list adapter
 * only once the reply is parsed. The add-album button opens DialogCreateAlbumFragment and hands it
 * the same list and adapter, so a newly created album appears at the top of this dialog.
 */
package com.torrevio.torrevio.ui.album;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.AlbumData;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogAddToAlbumFragment extends DialogFragment {
	private final String TAG = "AddAlbumActivity";
	public RecordData mRecordData = null;
	private ListView mListView = null;
	/**
	 * Stays null until the album list response has been parsed.
	 */
	public DialogAddToAlbumAdapter mAdapter = null;
	/**
	 * Shared by reference with the adapter and with any create-album dialog opened from here.
	 */
	public ArrayList<AlbumData> mAlbumList = new ArrayList<AlbumData>();
	private RelativeLayout mAddAlbum = null;
	
	/**
	 * The record goes in the arguments, so a fragment the system recreates has it again in
	 * onCreate before onCreateView reads its recordID.
	 */
	public static DialogAddToAlbumFragment newInstance(RecordData data){
		DialogAddToAlbumFragment frag = new DialogAddToAlbumFragment();
		Bundle args = new Bundle();
		args.putSerializable("recordData", data);
		frag.setArguments(args);
		frag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on the instance having been built by newInstance; without arguments, getArguments
		// returns null and this line throws.
		mRecordData = (RecordData) getArguments().getSerializable("recordData");
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    final View v = inflater.inflate(R.layout.dialog_add_to_album, container, false);
	    
	    // The list view has no adapter until this response arrives, so the dialog first appears
	    // without albums.
	    Network.getAlbumList(AuthUserData.userData.idname, mRecordData.recordID, 0, 10000,
        		new Response.Listener<JSONArray>() {

        			@Override
        			public void onResponse(JSONArray response){
       					try {
       						// A single bad element throws out of the loop, so no adapter is set
       						// and the albums parsed before it stay in mAlbumList without being
       						// shown.
       						for(int i = 0; i < response.length(); i++) {
								JSONObject json = response.getJSONObject(i);
								AlbumData album = new AlbumData(json);
        						mAlbumList.add(album);
        					}
       						// The list view is looked up here through the captured root view,
       						// because it is only needed once the data is ready.
       						mListView = (ListView)v.findViewById(R.id.list_album);
       						mAdapter = new DialogAddToAlbumAdapter(getActivity(), mRecordData, mAlbumList);
       						mListView.setAdapter(mAdapter);
       					}
       					catch(Exception e) {
							e.getStackTrace();
							Logger.debug(TAG, e.toString());
						}
        			}
        		}, 
        		new Response.ErrorListener() {

        			@Override
        			public void onErrorResponse(VolleyError error){
						error.getStackTrace();
						Logger.debug(TAG, error.toString());
						// Finishes the hosting activity, not just this dialog, unless the dialog
						// was dismissed meanwhile.
						if (getActivity() != null)
							getActivity().finish();
        			}
        	});    
	    
	    mAddAlbum = (RelativeLayout)v.findViewById(R.id.btn_add_album);
	    mAddAlbum.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		DialogCreateAlbumFragment newFragment = DialogCreateAlbumFragment.newInstance();
	    		newFragment.mRecordID = mRecordData.recordID;
	    		// This is null if the button is tapped before the albums load; the create dialog
	    		// checks for null before notifying.
	    		newFragment.mAddToAlbumAdapter = mAdapter;
	    		// Passing the same list instance means the create dialog's insert at index 0 lands
	    		// directly in this adapter's data.
	    		newFragment.mAlbumList = mAlbumList;
	    		newFragment.show(getActivity().getFragmentManager(), "dialog");
	    	}
	    });
	    
	    return v;
	}
}
