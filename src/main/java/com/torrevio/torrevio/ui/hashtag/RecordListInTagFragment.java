/*
 * Shows one paged grid of records for a hashtag, sorted by the mode passed to newInstance; loading
 * and the adapter live in RecordListController. The fragment wires the grid to the controller and
 * starts the first load in onCreateView. It asks for another page once the end comes into view and
 * forwards each scroll, with its page position, to the hosting ScrollTabHolder. Two local
 * broadcasts, active from onCreate until onDetach, either reload the list or just redraw it.
 */
package com.torrevio.torrevio.ui.hashtag;

import android.app.Activity;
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

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.RecordListController;
import com.torrevio.torrevio.lib.ScrollTabHolder;
import com.torrevio.torrevio.lib.ScrollTabHolderFragment;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.ui.widget.GridViewHF;

public class RecordListInTagFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener, ScrollTabHolder {

    private static final String ARG_POSITION = "position";
    private static final String ARG_TAG = "tag";
    private static final String ARG_SORT = "sort";

    private final String TAG = "RecordListInTagFragment";

    private String mTag;
    private int mPosition;
    private String mSort;

    private RecordListController mRecordListController = new RecordListController();

    /**
     * The arguments go into a Bundle, which the framework keeps when it recreates the fragment;
     * onCreate reads them back.
     */
    public static Fragment newInstance(int position, String tag, String sort) {
        RecordListInTagFragment f = new RecordListInTagFragment();

        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString(ARG_TAG, tag);
        b.putString(ARG_SORT, sort);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPosition = getArguments().getInt(ARG_POSITION);
        mSort = getArguments().getString(ARG_SORT);
        mTag = getArguments().getString(ARG_TAG);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshBroadcastReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.record.refresh"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateBroadcastReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.record.update"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hashtag_record, null);

        // The controller receives the context, this fragment and the sort before onRefresh below
        // issues the first request.
        mRecordListController.init(getActivity(), this);
        mRecordListController.setSort(mSort);

        mRecordListController.mListView = (GridViewHF) view.findViewById(R.id.gridView);

        // An empty placeholder row is added as a header, even though the variable is named
        // footerView; the loading footer is set separately on the controller.
        View footerView = inflater.inflate(R.layout.view_hashtag_header_placeholder, mRecordListController.mListView, false);
        mRecordListController.mListView.addHeaderView(footerView);

        mRecordListController.setFooter((LinearLayout) inflater.inflate(R.layout.footer_loading, null));
        mRecordListController.mListView.setAdapter(mRecordListController.getListAdapter());
        mRecordListController.mListView.setOnScrollListener(this);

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
     * Clears the controller's list and requests the first page again. Used for the initial load
     * and by the refresh broadcast.
     */
    public void onRefresh() {
        mRecordListController.resetList();
        mRecordListController.getRecordListInTag(mTag);
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateBroadcastReceiver);

        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Activity activity = getActivity();

        // Only successful results are handled. For request 1030 the returned reply count
        // overwrites the comment field of the record at that position, and the grid is redrawn.
        if(resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case 1030:
                int reflyCount = data.getIntExtra("reflyCount", 0);
                // the list position is shifted by one for the header placeholder
                int position = data.getIntExtra("position", 0) - 1;

                ((RecordData) mRecordListController.getRecordList().get(position)).comment = reflyCount;
                mRecordListController.getListAdapter().notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // Re-runs onScroll with the grid's first visible position so the activity header realigns
        // to this page. With visibleItemCount 0, dist equals the child count, so the paging check
        // fires only if the first visible position is at least that count.
        onScroll(mRecordListController.mListView, mRecordListController.mListView.getFirstVisiblePosition(), 0, mRecordListController.mListView.getChildCount());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // mPosition tells the activity which page scrolled, so it can ignore pages that are not
        // shown.
        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);

        // load the next page once the end of the list is visible
        int dist = totalItemCount-visibleItemCount;
        // dist is the first-visible index at which the last item is on screen. With 20 items and 6
        // visible, dist is 14, so a first visible item of 14 triggers a load. A total of 0 is
        // excluded so an empty grid makes no request.
        if ( (firstVisibleItem >= dist) && (totalItemCount != 0) )
            mRecordListController.getRecordListInTag(mTag);
    }

    private BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    private BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws from the controller's current data without fetching anything.
            mRecordListController.getListAdapter().notifyDataSetChanged();
        }
    };
}
