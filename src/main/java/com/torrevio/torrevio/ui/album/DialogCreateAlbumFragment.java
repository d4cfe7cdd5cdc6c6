/*
 * Asks for an album title and, on submit with non-empty text, creates the album on the server with
 * mRecordID. On a parsed reply it builds an AlbumData marked isIn, puts it at the head of
 * mAlbumList and notifies whichever of the two adapters the caller set. The caller must fill the
 * public fields before showing the dialog; because they are plain fields rather than arguments, a
 * fragment the system recreates starts with them at their defaults.
 */
package com.torrevio.torrevio.ui.album;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.AlbumData;
import com.torrevio.torrevio.network.Network;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogCreateAlbumFragment extends DialogFragment {
	public String mRecordID = null;
	private EditText mAlbumTitle = null;
	private Button mBtnSubmit = null;
	public DialogAddToAlbumAdapter mAddToAlbumAdapter = null;
	/**
	 * Optional, like mAddToAlbumAdapter; each is notified only when non-null.
	 */
	public AlbumListAdapter mAlbumAdapter = null;
	public ArrayList<AlbumData> mAlbumList = new ArrayList<AlbumData>();
	
	public static DialogCreateAlbumFragment newInstance(){
		DialogCreateAlbumFragment frag = new DialogCreateAlbumFragment();
		frag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    final View v = inflater.inflate(R.layout.dialog_create_album, container, false);
	    
	    mAlbumTitle = (EditText)v.findViewById(R.id.input_create_album);
	    mBtnSubmit = (Button)v.findViewById(R.id.btn_create_album);
	    
	    mBtnSubmit.setOnClickListener(new Button.OnClickListener() {
        	
        	@Override
        	public void onClick(View v){
        		// An empty title does nothing, and the dialog stays open.
        		if(mAlbumTitle.getText().toString().length() > 0){
        			Network.addAlbum(mAlbumTitle.getText().toString(), mRecordID, 
        	        		new Response.Listener<JSONObject>() {

        	        			@Override
        	        			public void onResponse(JSONObject response){
        	        				try{
        	        					AlbumData albumData = new AlbumData(response);
        	        					// Marked isIn so the add-to-album list shows the new album
        	        					// as containing the record right away.
        	        					albumData.isIn = true;
        	        					// Inserting at index 0 shows the new album first and
        	        					// shifts every existing index by one.
        	        					mAlbumList.add(0, albumData);
        	        					if(mAddToAlbumAdapter != null){
        	        						mAddToAlbumAdapter.notifyDataSetChanged();
        	        					}
        	        					if(mAlbumAdapter != null){
        	        						mAlbumAdapter.notifyDataSetChanged();
        	        					}
        	        				}catch (JSONException e){
        	        					e.getStackTrace();
        	        				}
        	        				finally
        	        				{
        	        					// Dismisses after both a successful parse and a JSON
        	        					// failure.
        	        					dismiss();
        	        				}
        	        			}
        	        		}, 
        	        		new Response.ErrorListener() {

        	        			// On a network error the dialog stays open with the typed title,
        	        			// so the user can submit again.
        	        			@Override
        	        			public void onErrorResponse(VolleyError error){
        	        				
        	        			}
        	        	});
        		}
        	}
        	
        });
	    
	    return v;
	}

}
