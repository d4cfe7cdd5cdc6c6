/*
 * Shows a grid of albums with pull-to-refresh and endless scrolling, while AlbumListController
 * holds the list data and the adapter. onCreateView hands the grid, a loading footer and the swipe
 * layout to the controller, then calls onRefresh to clear the list and load the first batch.
 * Scrolling to the end asks the controller for more. A result coming back from another screen
 * writes a reply count into one record and redraws the grid.
 */
package com.torrevio.torrevio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.AlbumListController;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.ui.widget.GridViewHF;

public class AlbumListFragment extends Fragment implements
		AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
	
	private final String TAG = "AlbumListFragment";
	
	public AlbumListController albumListController = new AlbumListController();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the controller made at field declaration, so each onCreate starts with an empty
		// controller before any views are attached.
		albumListController = new AlbumListController();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_album_list, null);


		albumListController.init(getActivity(), this);
		
		// fill the controller
		albumListController.mListView = (GridViewHF) view.findViewById(R.id.album_grid_view);
		albumListController.setFooter((LinearLayout) inflater.inflate(R.layout.footer_loading, null));
		albumListController.mListView.setAdapter(albumListController.getListAdapter());
		albumListController.mListView.setOnScrollListener(this);

		albumListController.mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_album_list);
		albumListController.mSwipeRefreshLayout.setOnRefreshListener(this);
		
		// set up list view
		onRefresh();

		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Pull the refresh
	 */
	@Override
	public void onRefresh() {
	
		// The list is reset before the request so refreshed items replace the old ones instead of
		// being added after them.
		albumListController.resetList();
		albumListController.getRecommendList();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * The event handler for on scroll
	 */	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		int visibleBorderFromBottom = totalItemCount - visibleItemCount;
		
		// Fires when the last item is on screen: with 20 items and 6 visible the border is 14, so
		// firstVisibleItem 14 loads more. The zero check stops this case from matching an empty
		// grid, where 0 >= 0.
		if (firstVisibleItem >= visibleBorderFromBottom && totalItemCount != 0) {
			
			albumListController.getRecommendList();
		}	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * For Activity forResult 
	 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentActivity act = this.getActivity();

        if(resultCode == act.RESULT_OK){
        	int position; int groupPosition;
            // Only request code 1030 is handled; any other result is ignored.
            switch(requestCode) {
	            case 1030:
	            	int reflyCount = data.getIntExtra("reflyCount", 0);
	            	// Positions in the result count the grid header, so a returned 3 becomes list
	            	// index 2; groupPosition is shifted the same way.
	            	position = data.getIntExtra("position", 0) -1;	// +1 for header
	            	groupPosition = data.getIntExtra("groupPosition", 0) -1;
	            	((RecordData) albumListController.getAlbum(groupPosition).getRecordList().get(position)).comment = reflyCount;
	            	// The count is changed in place inside the record, so the adapter has to be
	            	// told before the grid shows it.
	            	albumListController.getListAdapter().notifyDataSetChanged();;
	                break;
	            default:
	                break;
            }
        }
    }
	
}
