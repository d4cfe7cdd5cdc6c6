/*
 * Lists the records of the album AlbumActivity holds in a grid and reports each scroll to the
 * shared ScrollTabHolder with this page's position. A controller built in onCreate from the
 * activity's album data owns the grid, adapter, footer and paging. onCreateView wires the view
 * into it, clears its list and asks for the first records, and each scroll that reaches the end
 * asks it for more.
 */
package com.torrevio.torrevio.ui.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.AlbumRecordListController;
import com.torrevio.torrevio.lib.ScrollTabHolderFragment;
import com.torrevio.torrevio.ui.widget.GridViewHF;

/**
 * The records of the album AlbumActivity shows, below its header.
 */
public class AlbumRecordFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener {
    private static final String ARG_POSITION = "position";
    /**
     * The pager position, sent with each scroll so the holder knows which page moved.
     */
    private int mPosition;

    public AlbumRecordListController mRecordListController;

    public static AlbumRecordFragment newInstance(int position) {
        AlbumRecordFragment f = new AlbumRecordFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getArguments().getInt(ARG_POSITION);
        // the pager is set up only once AlbumActivity has loaded the album
        mRecordListController = new AlbumRecordListController(((AlbumActivity) getActivity()).mAlbumData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mypage_record, null);
        mRecordListController.init(getActivity(), this);
        mRecordListController.mListView = (GridViewHF) v.findViewById(R.id.gridView);
        // The placeholder header takes the top of the grid, so the first records start below the
        // album header.
        mRecordListController.mListView.addHeaderView(inflater.inflate(R.layout.view_album_header_placeholder, mRecordListController.mListView, false));
        mRecordListController.setFooter((LinearLayout) inflater.inflate(R.layout.footer_loading, null));
        mRecordListController.mListView.setAdapter(mRecordListController.getListAdapter());
        mRecordListController.mListView.setOnScrollListener(this);
        // Cleared first, because a recreated view reuses the controller made in onCreate.
        mRecordListController.resetList();
        mRecordListController.getAlbumRecordList();
        return v;
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // Re-sends the grid's current first position to the holder. With a visible count of 0, the
        // load-more test passes only when the first position is at least the child count.
        onScroll(mRecordListController.mListView, mRecordListController.mListView.getFirstVisiblePosition(), 0, mRecordListController.mListView.getChildCount());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);

        // Asks for more once the last rows are in view: with 20 items and 6 visible, that is any
        // first position of 14 or more. A count of 0 means the grid is still empty, and nothing is
        // asked for.
        if (firstVisibleItem >= (totalItemCount - visibleItemCount) && totalItemCount != 0) {
            mRecordListController.getAlbumRecordList();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
