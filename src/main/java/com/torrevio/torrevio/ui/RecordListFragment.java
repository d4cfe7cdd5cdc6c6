package com.torrevio.torrevio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.RecordListController;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.ui.widget.GridViewHF;

public class RecordListFragment extends Fragment
		implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
	final private String TAG = "RecordListFragment";
	// Controller
	private RecordListController mRecordListController = new RecordListController();
	// Data
	private int mGenre;
	private String mSort;
	private String mIdname;

	/**
	 * Call before the fragment is shown. The values are kept, also in the arguments that a
	 * fragment the system recreates gets back, so onStart can apply them to the controller again.
	 */
	public void init(int genre, String sort, String idname) {
		mGenre = genre;
		mSort = sort;
		mIdname = idname;
		mRecordListController.init(mGenre, mSort, mIdname);
		Bundle args = new Bundle();
		args.putInt("genre", genre);
		args.putString("sort", sort);
		args.putString("idname", idname);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null when init was never called, and then the fields keep their defaults
		// of 0 and null.
		if (getArguments() != null) {
			mGenre = getArguments().getInt("genre");
			mSort = getArguments().getString("sort");
			mIdname = getArguments().getString("idname");
			// The filter goes to the controller on every create, so a fragment the system
			// recreates loads with its original genre, sort and idname.
			mRecordListController.init(mGenre, mSort, mIdname);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		//inflate and setting view
		View v = inflater.inflate(R.layout.fragment_record_list, null);

		//inflate header
		mRecordListController.init(getActivity(), this);
		// The grid is set straight into the controller's field, and the controller must receive it
		// before the header, footer and adapter are attached.
		mRecordListController.mListView = (GridViewHF) v.findViewById(R.id.record_grid_view);
		// The header is inflated against the grid for its layout params but not attached
		// (attachToRoot false), because addHeaderView attaches it.
		View headerView = inflater.inflate(R.layout.view_recordlist_header_main_placeholder,
				mRecordListController.mListView, false);
		mRecordListController.mListView.addHeaderView(headerView);

		//inflate footer
		mRecordListController.setFooter((LinearLayout) inflater.inflate(R.layout.footer_loading, null));

		//set list adapter
		mRecordListController.mListView.setAdapter(mRecordListController.getListAdapter());
		mRecordListController.mListView.setOnScrollListener(this);

		//init swipeRefreshLayout
		mRecordListController.mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_record_list);
		// A pull-to-refresh gesture runs onRefresh, the same reload that view creation and the
		// refresh broadcast run.
		mRecordListController.mSwipeRefreshLayout.setOnRefreshListener(this);

		//refresh list
		onRefresh();

		//register broadcasts
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshBroadcastReceiver,
				new IntentFilter("com.torrevio.torrevio.broadcast.record.refresh"));
		// Both receivers are registered with each new view and removed only in onDetach.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateBroadcastReceiver,
				new IntentFilter("com.torrevio.torrevio.broadcast.record.update"));
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Pushes the filter into the controller again on each start, after the arguments have been
		// read in onCreate.
		mRecordListController.init(mGenre, mSort, mIdname);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// The list is reset before the request, so the load starts from an emptied list.
		mRecordListController.resetList();
		mRecordListController.getList();
	}

	@Override
	public void onDetach() {
		//unregister refreshBroadcastReceiver
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshBroadcastReceiver);
		//unregister updateBroadcastReceiver
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateBroadcastReceiver);

		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						 int totalItemCount) {
		// With 40 items and 8 visible, last_of_total is 32, so more is requested once the first
		// visible item reaches index 32; an empty grid never triggers a request.
		int last_of_total = totalItemCount - visibleItemCount;
		if (firstVisibleItem >= 
				last_of_total && totalItemCount != 0) {
			mRecordListController.getList();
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
			// Only redraws the rows from the data already loaded; nothing is requested.
			mRecordListController.getListAdapter().notifyDataSetChanged();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Request code 1030 returns a count in "reflyCount" and a one-based "position";
			// position 5 updates list index 4. On RESULT_OK, data must be non-null and carry a
			// position of 1 or more, or the lookup throws.
			case 1030: {
				if(resultCode == getActivity().RESULT_OK) {
					int reflyCount = data.getIntExtra("reflyCount", 0);
					int position = data.getIntExtra("position", 0) - 1;
					RecordData recordData = ((RecordData) mRecordListController.getRecordList().get(position));
					recordData.comment = reflyCount;
					mRecordListController.getListAdapter().notifyDataSetChanged();
				}
			} break;
		}
	}

}
