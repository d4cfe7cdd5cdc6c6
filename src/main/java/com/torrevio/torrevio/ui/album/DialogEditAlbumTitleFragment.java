/*
 * Renames an album, reusing the create-album layout for its input and button. Before showing it,
 * callers must call setAlbumID and setActivity, because the click handler and the success callback
 * read those fields. A non-empty title is sent with editAlbumTitle, and a successful reply passes
 * the new title to mActivity.refreshTitle. The dialog closes as soon as the request is queued, so
 * the reply arrives after the dialog is gone and an error produces no visible result.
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
import com.torrevio.torrevio.network.Network;

public class DialogEditAlbumTitleFragment extends DialogFragment {
	private EditText mAlbumTitle = null;
	private Button mBtnSubmit = null;
	private String albumID;
	private AlbumActivity mActivity;
	
	public static DialogEditAlbumTitleFragment newInstance(){
		DialogEditAlbumTitleFragment frag = new DialogEditAlbumTitleFragment();
		frag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void setAlbumID(String newID){
		albumID = newID;
	}
	
	public void setActivity(AlbumActivity newActivity){
		mActivity = newActivity;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    final View v = inflater.inflate(R.layout.dialog_create_album, container, false);
	    
	    mAlbumTitle = (EditText)v.findViewById(R.id.input_create_album);
	    mBtnSubmit = (Button)v.findViewById(R.id.btn_create_album);
	    
	    mBtnSubmit.setOnClickListener(new Button.OnClickListener() {
        	
        	@Override
        	public void onClick(View v){
        		// Captured as final so the success callback uses the title as submitted.
        		final String newTitle = mAlbumTitle.getText().toString();
        		if(mAlbumTitle.getText().toString().length() > 0)
        		{
        			
        			try{
        				Network.editAlbumTitle(albumID, newTitle, 
        					new Response.Listener<String>() {

        						@Override
        						public void onResponse(String response){
        							// Throws if setActivity was never called, because mActivity
        							// would be null.
        							mActivity.refreshTitle(newTitle);
        						}
        					}, 
        					new Response.ErrorListener() {

        						@Override
        						public void onErrorResponse(VolleyError error){

        						}
        					}
        				);
        			}
        			catch(Exception e) {
        				e.getStackTrace();
        			}
        			finally
        			{
        				// Runs right after the request is queued, whether or not it later
        				// succeeds; the catch covers only exceptions thrown while the request is
        				// built and queued.
        				dismiss();
        			}
        		}
        		
        	}
	    });
	    
	    return v;
	}

}
