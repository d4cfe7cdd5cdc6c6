/*
 * A page fragment that lists one slice of up to three records from a larger list, using
 * RecordListAdapter in a ListView. newInstance picks the slice from the page position and stores
 * the slice, the playlist and the type in the fragment arguments. onCreate reads them back from
 * those arguments, replacing the fields newInstance set. onCreateView then builds the adapter from
 * the restored values.
 */
package com.torrevio.torrevio.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.ui.record.RecordListAdapter;

import java.util.ArrayList;

public class RecordBox extends Fragment {
	//Attribute
	private ArrayList<RecordData> mRecordCollection = new ArrayList<>();
	private ArrayList<RecordData> mPlaylist = new ArrayList<>();
	private String type;
	private Activity mActivity;
	//View - Widget
	private ListView mListView;
	
	//Property
	public int mPosition;

	public static RecordBox newInstance(int position,
										ArrayList<RecordData> recordList,
										ArrayList<RecordData> playlist,
										String type,
										Activity activity) {
		RecordBox fragment = new RecordBox();
		fragment.mPosition = position;
		fragment.type = type;
		fragment.mPlaylist = playlist;
		fragment.mActivity = activity;
		// Page n takes indexes 3n to 3n+2; for example, page 2 of a 7-record list gets only index
		// 6, and a page past the end stays empty.
		for(int i = fragment.mPosition * 3; i < fragment.mPosition * 3 + 3; i++){
			if(recordList.size() > i)
				fragment.mRecordCollection.add(recordList.get(i));
		}
		// kept in the arguments too, which a fragment the system recreates gets back
		Bundle args = new Bundle();
		args.putInt("position", position);
		// The arguments hold the three-record slice, not the full list, so a recreated fragment
		// needs only its own records.
		args.putSerializable("records", fragment.mRecordCollection);
		args.putSerializable("playlist", playlist);
		args.putString("type", type);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Runs for a fresh fragment and for a recreated one alike, so both paths take their state
		// from the arguments.
		mPosition = getArguments().getInt("position");
		mRecordCollection = (ArrayList<RecordData>) getArguments().getSerializable("records");
		mPlaylist = (ArrayList<RecordData>) getArguments().getSerializable("playlist");
		type = getArguments().getString("type");
		// The activity comes from getActivity here and replaces the one passed to newInstance, so
		// a recreated fragment gets its current host.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//inflate and setting view
		View v = inflater.inflate(R.layout.fragment_main_record_popular, null);
		
		//set List View
		mListView = (ListView) v.findViewById(R.id.record_popular_list);
		RecordListAdapter recordListAdapter = new RecordListAdapter(
				mActivity,
				mRecordCollection,
				mPlaylist,
				type
		);
		// The page index is handed to the adapter alongside the slice.
		recordListAdapter.mAdapterPosition = mPosition;
		mListView.setAdapter(recordListAdapter);
		mListView.setClickable(false);

		return v;
	}
}
