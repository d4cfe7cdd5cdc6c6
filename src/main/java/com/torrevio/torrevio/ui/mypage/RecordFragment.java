/*
 * Lists the page owner's recordings in a grid inside one tab of the user page, with a header row
 * showing the record count and an empty-state message. Paging and the adapter live in
 * RecordListController. onCreateView wires the grid to the controller and loads the first page,
 * and onScroll asks for the next page when the end of the grid comes into view. Scrolls are also
 * forwarded to the holder set on the fragment, so the activity can move its header. Local
 * broadcasts trigger a full reload or a redraw, and a result for request code 1030 updates one
 * record's comment count.
 */
package com.torrevio.torrevio.ui.mypage;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.RecordListController;
import com.torrevio.torrevio.lib.ScrollTabHolder;
import com.torrevio.torrevio.lib.ScrollTabHolderFragment;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.ui.widget.GridViewHF;

public class RecordFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener, ScrollTabHolder {
    private final String TAG = "MyPage_" + RecordFragment.class.getSimpleName();
    private static final String ARG_POSITION = "position";
    /**
     * Tab index, passed along with scroll events so the activity can ignore pages that are not
     * showing.
     */
    private int mPosition;
    View footerView;

    private RelativeLayout mNoContentsView;
    private ImageView mNoContentsImgView;
    private TextView mNoContentsTextView;

    /**
     * Holds the list data, adapter, footer and grid reference for this tab.
     */
    public RecordListController mRecordListController = new RecordListController();

    /**
     * The position is stored in the arguments bundle so it survives re-creation of the fragment by
     * the system.
     */
    public static Fragment newInstance(int position) {
        RecordFragment f = new RecordFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    private UserData mUserData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getArguments().getInt(ARG_POSITION);
        // Reads the activity's user record, which is set before the pager adapter exists; the
        // fragment must be hosted by MyPageActivity.
        mUserData = ((MyPageActivity)getActivity()).mUserData;

        // Called again in onStart with the same values.
        mRecordListController.init(0, "new", mUserData.idname);

        // Registered here and unregistered in onDetach, so the receivers live as long as the
        // fragment is attached.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshBroadcastReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.record.refresh"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateBroadcastReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.record.update"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_mypage_record, null);
        mRecordListController.init(this.getActivity(), this);
        mRecordListController.mListView = (GridViewHF)v.findViewById(R.id.gridView);

        // Inflated with the grid as parent for layout params but not attached. addHeaderView then
        // places it as the first grid item, so the count and the empty message scroll with the
        // records.
        View headerView = inflater.inflate(R.layout.view_mypage_header_placeholder, mRecordListController.mListView, false);
        ImageView mHeaderIcon;
        TextView mHeaderTextPre, mHeaderTextCount, mHeaderTextPost;

        mHeaderIcon = (ImageView)headerView.findViewById(R.id.list_header_icon);
        mHeaderTextPre = (TextView)headerView.findViewById(R.id.list_header_text_pre);
        mHeaderTextCount = (TextView)headerView.findViewById(R.id.list_header_text_count);
        mHeaderTextPost = (TextView)headerView.findViewById(R.id.list_header_text_post);
        mNoContentsView = (RelativeLayout)headerView.findViewById(R.id.no_contents);
        mNoContentsView.setVisibility(View.GONE);
        mNoContentsImgView = (ImageView)headerView.findViewById(R.id.no_contents_img);
        mNoContentsImgView.setImageResource(R.drawable.no_record_gray);
        mNoContentsTextView = (TextView)headerView.findViewById(R.id.no_contents_txt);
        mNoContentsTextView.setText(R.string.record_no_list);

        mHeaderIcon.setImageResource(R.drawable.icon_record);
        mHeaderTextPre.setText(R.string.count_record_pre);
        // Shows totalRecord from the user record, not the number of rows loaded so far.
        mHeaderTextCount.setText(Integer.toString(mUserData.totalRecord));
        mHeaderTextPost.setText(R.string.count_record_post);

        mRecordListController.mListView.addHeaderView(headerView);

        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.footer_loading, null);
        // Footer is handed to the controller before the adapter is set on the grid.
        mRecordListController.setFooter(linearLayout);
        mRecordListController.mListView.setAdapter(mRecordListController.getListAdapter());

        mRecordListController.mListView.setOnScrollListener(this);

        // The empty message appears only when the controller reports no result; onRefresh hides it
        // again before each reload.
        mRecordListController.setNoRecordsListener(new RecordListController.NoRecordsListener() {
            @Override
            public void onNoResult() {
                mNoContentsView.setVisibility(View.VISIBLE);
            }
        });
        // Loads the first page. This has to follow the lookups above because onRefresh uses
        // mNoContentsView.
        onRefresh();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        mRecordListController.init(0, "new", mUserData.idname);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on return so changes made on other screens are shown.
        mRecordListController.getListAdapter().notifyDataSetChanged();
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
            // Redraws existing rows without fetching again; the refresh receiver is the one that
            // reloads.
            mRecordListController.getListAdapter().notifyDataSetChanged();
        }
    };

    public void onRefresh() {
        mNoContentsView.setVisibility(View.GONE);
        // Clears loaded records before fetching, so a refresh starts from the first page.
        mRecordListController.resetList();
        mRecordListController.getList();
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
    public void adjustScroll(int scrollHeight) {
        // Replays onScroll with the current first row so the activity repositions its header for
        // this tab; 0 and the grid's child count are passed as the visible and total counts.
        onScroll(mRecordListController.mListView, mRecordListController.mListView.getFirstVisiblePosition(), 0, mRecordListController.mListView.getChildCount());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);

        // Loads more when the last items are in view. With 20 items and 6 visible, a
        // firstVisibleItem of 14 or more triggers getList; an empty grid never does.
        boolean shouldLoadNextPage = (firstVisibleItem >= (totalItemCount - visibleItemCount));

        if(shouldLoadNextPage && totalItemCount != 0){
            mRecordListController.getList();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Results other than RESULT_OK are ignored.
        if(resultCode == activity.RESULT_OK) {
            switch(requestCode) {
                case 1030:

                    int cmt = data.getIntExtra("reflyCount", 0);
                    // reflyCount carries the new comment count. The returned position is one past
                    // the record index, which matches the single header row placed ahead of the
                    // records in the grid.
                    int pos = data.getIntExtra("position", 0) - 1;

                    RecordData item = (RecordData) mRecordListController.getRecordList().get(pos);
                    item.comment = cmt;
                    mRecordListController.getListAdapter().notifyDataSetChanged();

                    break;
                default :
                    break;
            }
        }
    }

}
