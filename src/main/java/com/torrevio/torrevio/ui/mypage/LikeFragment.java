/*
 * Shows the records returned by getLikeList for the MyPage activity's user, in a grid with a
 * header and a loading footer inside a scrolling tab. onCreate takes the user from the hosting
 * MyPageActivity and sets up a RecordListController for it. onCreateView wires the controller's
 * grid, a header with the user's totalLike count and a hidden empty-state panel, the footer and
 * the adapter, then loads the first batch through onRefresh. Scroll events go to the tab holder
 * and fetch more records at the end of the grid. A result for request code 1030 writes a returned
 * count back into one record.
 */
package com.torrevio.torrevio.ui.mypage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.torrevio.torrevio.lib.ScrollTabHolderFragment;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.ui.widget.GridViewHF;

public class LikeFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener {
	private final String TAG = "MyPage_LikeFragment";
	
	/**
	 * Key under which newInstance stores the tab index; onCreate reads it into mPosition, which
	 * onScroll passes to the tab holder.
	 */
	private static final String ARG_POSITION = "position";
	private int mPosition;
	
	private RelativeLayout mNoContentsView;
	private ImageView mNoContentsImgView;
	private TextView mNoContentsTextView;
	
	private UserData mUserData;
	
	public RecordListController mRecordListController = new RecordListController();
	
	public static Fragment newInstance(int position) {
		LikeFragment f = new LikeFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null when the fragment was built through newInstance.
        mPosition = getArguments().getInt(ARG_POSITION);
        
        // my record init
        mUserData = ((MyPageActivity)this.getActivity()).mUserData;
        mRecordListController.init(0, "new", mUserData.idname);
    }
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mypage_record, null);
		
		// Gives the controller its activity and this fragment before the grid, header, footer and
		// adapter are attached to it.
		mRecordListController.init(this.getActivity(), this);
		mRecordListController.mListView = (GridViewHF) view.findViewById(R.id.gridView);
		
		// The header is inflated against the grid for its layout params but not attached;
		// addHeaderView below attaches it.
		View placeHolderView = inflater.inflate(R.layout.view_mypage_header_placeholder, mRecordListController.mListView, false);
        ImageView   mHeaderIcon = (ImageView)placeHolderView.findViewById(R.id.list_header_icon);
        TextView    mHeaderTextPre = (TextView)placeHolderView.findViewById(R.id.list_header_text_pre);
        TextView    mHeaderTextCount = (TextView)placeHolderView.findViewById(R.id.list_header_text_count);
        TextView    mHeaderTextPost = (TextView)placeHolderView.findViewById(R.id.list_header_text_post);
        mHeaderIcon.setImageResource(R.drawable.icon_record);
        mHeaderTextPre.setText(R.string.count_like_pre);
        // The count is read once here from mUserData, so onRefresh does not update it.
        mHeaderTextCount.setText(Integer.toString(mUserData.totalLike));
        mHeaderTextPost.setText(R.string.count_like_post);
        
        // The empty-state panel lives inside the header and stays hidden until the controller
        // reports no records; onRefresh hides it again.
        mNoContentsView = (RelativeLayout) placeHolderView.findViewById(R.id.no_contents);
        mNoContentsView.setVisibility(View.GONE);
        mNoContentsImgView = (ImageView)placeHolderView.findViewById(R.id.no_contents_img);
        mNoContentsImgView.setImageResource(R.drawable.no_record_gray);
        mNoContentsTextView = (TextView)placeHolderView.findViewById(R.id.no_contents_txt);
        mNoContentsTextView.setText(R.string.record_no_list);
        
		mRecordListController.mListView.addHeaderView(placeHolderView);
		mRecordListController.setFooter((LinearLayout) inflater.inflate(R.layout.footer_loading, null));
		mRecordListController.mListView.setAdapter(mRecordListController.getListAdapter());
		mRecordListController.mListView.setOnScrollListener(this);
		
		mRecordListController.setNoRecordsListener(new RecordListController.NoRecordsListener() {
			@Override
			public void onNoResult() {
				mNoContentsView.setVisibility(View.VISIBLE);
			}
		});
		
		// The first load runs after the no-records listener is set, so an empty first result can
		// show the panel.
		this.onRefresh();
		
		return view;
	 }
	
	 @Override
	 public void onStart() {
		 super.onStart();
		 
		 // Repeats the onCreate initialisation each time the fragment starts; on the first start
		 // this runs after onCreateView has already requested the first batch.
		 mRecordListController.init(0, "new", mUserData.idname);
	 }
	 
	 @Override
	 public void onResume() {
		 super.onResume();
	 }
	 
	 /**
	  * Depends on onCreateView having run, because mNoContentsView is assigned there.
	  */
	 public void onRefresh(){
	        mNoContentsView.setVisibility(View.GONE);
	        mRecordListController.resetList();
	        mRecordListController.getLikeList();
	 }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
	
	@Override
    public void adjustScroll(int scrollHeight) {
        // Ignores scrollHeight and replays the grid's current state, with 0 visible items and the
        // child count as the total. For example, with the first visible position at 4 and 4
        // children, 4 >= 4 - 0 - 0 holds and another page is requested.
        onScroll(mRecordListController.mListView, mRecordListController.mListView.getFirstVisiblePosition(), 0, mRecordListController.mListView.getChildCount());
    }
	
	
	  int scrollY = -1;
	  
	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	        // mScrollTabHolder is inherited and may be null, so the forward is guarded.
	        if (mScrollTabHolder != null) {
	            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
	        }
	        
			int bufferItemCount = 0;
			// Load more once the end of the list is visible
			if (firstVisibleItem >= totalItemCount - visibleItemCount - bufferItemCount && totalItemCount != 0) {
				 mRecordListController.getLikeList();
			} 
	    }
	
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

	@Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity();
		if (resultCode != Activity.RESULT_OK)
			return;

		switch (requestCode ) {
		case 1030: {
			int reflyCount = data.getIntExtra("reflyCount", 0);
			// Subtracting one matches the single header view added in onCreateView; a returned
			// position of 3 updates record 2.
			int position = data.getIntExtra("position", 0) - 1;
			
			((RecordData) mRecordListController.getRecordList().get(position)).comment = reflyCount;
			// Redraws the grid so the changed comment count appears.
			mRecordListController.getListAdapter().notifyDataSetChanged();
		}
			break;
		default:
			break;
		}
	}

}
