/*
 * Shows record search results in a grid run by a RecordListController. setQuery gives the
 * controller the query and restarts the search. onRefresh clears the list, hides the no-result
 * panel and asks for search results. Scrolling to the bottom requests more once some results are
 * loaded, and the controller reports an empty result through NoRecordsListener, which shows the
 * panel. Refresh broadcasts rerun the search, and update broadcasts only redraw the rows.
 */
package com.torrevio.torrevio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.RecordListController;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.ui.widget.GridViewHF;
import com.torrevio.torrevio.util.Logger;

public class SearchRecordFragment extends Fragment implements AbsListView.OnScrollListener {
	// Controller
	private RecordListController recordListController = new RecordListController();
	// Data
	String mQuery;
	// Debug
	private final String TAG = "SearchRecordFragment";
	// UI
	private RelativeLayout mNoResultView;

	public void init() {
		// Swaps in a new controller; views and listeners set in onCreateView stay with whichever
		// controller was current at that moment.
		recordListController = new RecordListController();
	}

	public void setQuery(String query){
		mQuery = query;
		recordListController.setQuery(mQuery);
		// onRefresh uses mNoResultView, so setQuery needs this fragment's view created first.
		onRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		//inflate and setting view
		View v = inflater.inflate(R.layout.fragment_search_record, null);
		mNoResultView = (RelativeLayout) v.findViewById(R.id.no_search_results);
		mNoResultView.setVisibility(View.GONE);

		//inflate header
		recordListController.init(getActivity(), this);
		recordListController.mListView = (GridViewHF) v.findViewById(R.id.search_record_grid_view);
		View headerView = inflater.inflate(R.layout.view_recordlist_header_main_placeholder,
				recordListController.mListView, false);
		recordListController.mListView.addHeaderView(headerView);

		//inflate footer
		recordListController.setFooter((LinearLayout) inflater.inflate(R.layout.footer_loading, null));
		// The loading footer starts hidden, since nothing loads until a query arrives.
		recordListController.setFooterLoading(false);

		//set list adapter
		recordListController.mListView.setAdapter(recordListController.getListAdapter());
		recordListController.mListView.setOnScrollListener(this);

		//handle no result
		recordListController.setNoRecordsListener(new RecordListController.NoRecordsListener() {
			@Override
			public void onNoResult() {
				mNoResultView.setVisibility(View.VISIBLE);
			}
		});

		//bind broadcasts
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshBroadcastReceiver,
				new IntentFilter("com.torrevio.torrevio.broadcast.record.refresh"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateBroadcastReceiver,
				new IntentFilter("com.torrevio.torrevio.broadcast.record.update"));

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onRefresh() {
		Logger.info(TAG,"start");
		recordListController.resetList();
		// Hidden before each new search, so a panel left from an earlier empty result does not
		// cover new results.
		mNoResultView.setVisibility(View.GONE);
		recordListController.getSearchList();
	}

	@Override
	public void onDetach() {
		//unregister refreshBroadcastReceiver
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshBroadcastReceiver);
		//unregister updateBroadcastReceiver
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateBroadcastReceiver);

		super.onDetach();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						 int totalItemCount) {
		// With first visible 10, 6 visible and 16 total, loadedItems equals 16, so the next
		// results are requested; an empty record list blocks requests before the first results
		// arrive.
		int loadedItems = firstVisibleItem + visibleItemCount;
		if (loadedItems == totalItemCount &&
				recordListController.getRecordList().size()!= 0) {
			recordListController.getSearchList();
		}
	}

	//BroadcastReceiver
	private BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onRefresh();
		}
	};

	private BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Redraws the rows only, without repeating the search.
			recordListController.getListAdapter().notifyDataSetChanged();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 1030: {
				// Request 1030 stores the returned count in the record at the one-based "position"
				// minus 1; data must be non-null with a position of 1 or more, or the lookup
				// throws.
				if(resultCode == getActivity().RESULT_OK) {
					int reflyCount = data.getIntExtra("reflyCount", 0);
					int position = data.getIntExtra("position", 0) - 1;
					RecordData recordData = ((RecordData) recordListController.getRecordList().get(position));
					recordData.comment = reflyCount;
					recordListController.getListAdapter().notifyDataSetChanged();
				}
			} break;
		}
	}

}
