/*
 * Lists the users returned by getFollowingList for the MyPage user, in a list with a header and a
 * loading footer inside a scrolling tab. onCreate finds that user in UserData.mapUsers by the host
 * activity's userID and builds a UserListController for them. onCreateView attaches the list, a
 * header with totalFollowing and a hidden empty-state panel, the footer and the adapter, and
 * requests the first page. It also registers two local broadcast receivers, which onDestroyView
 * unregisters. The refresh broadcast hides the panel, clears the list and reloads it; the update
 * broadcast clears and reloads without touching the panel. Scrolling is forwarded to the tab
 * holder and loads more entries at the end of the list.
 */
package com.torrevio.torrevio.ui.mypage;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.UserListController;
import com.torrevio.torrevio.lib.ScrollTabHolderFragment;
import com.torrevio.torrevio.model.UserData;

public class MyArtistFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener {
	private final String TAG = "MyPage_MyArtistFragment";
	
	private static final String ARG_POSITION = "position";
	private int mPosition;
	private UserData mUserData; 
	/**
	 * This default controller is replaced in onCreate by one bound to the user's idname.
	 */
	UserListController myArtistListController = new UserListController();
	
	private RelativeLayout mNoContentsView;
	private ImageView mNoContentsImgView;
	private TextView mNoContentsTextView;

	public static Fragment newInstance(int position) {
		MyArtistFragment f = new MyArtistFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getArguments().getInt(ARG_POSITION);
        
        // my artist init
        mUserData =  UserData.mapUsers.get(((MyPageActivity) getActivity()).mUserData.userID);
        myArtistListController = new UserListController(mUserData.idname);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mypage_fan, null);
		
		myArtistListController.init(getActivity(), this);
		myArtistListController.mListView = (ListView) view.findViewById(R.id.listView);
		
		View placeHolderView = inflater.inflate(R.layout.view_mypage_header_placeholder, myArtistListController.mListView, false);
        
        ImageView   mHeaderIcon = (ImageView)placeHolderView.findViewById(R.id.list_header_icon);
        TextView    mHeaderTextPre = (TextView)placeHolderView.findViewById(R.id.list_header_text_pre);
        TextView    mHeaderTextCount = (TextView)placeHolderView.findViewById(R.id.list_header_text_count);
        TextView    mHeaderTextPost = (TextView)placeHolderView.findViewById(R.id.list_header_text_post);
        mHeaderIcon.setImageResource(R.drawable.icon_fan);
        mHeaderTextPre.setText(R.string.count_myartist_pre);
        // The following count is read once at view creation; neither receiver updates it.
        mHeaderTextCount.setText(Integer.toString(mUserData.totalFollowing));
        mHeaderTextPost.setText(R.string.count_myartist_post);
        
        mNoContentsView = (RelativeLayout) placeHolderView.findViewById(R.id.no_contents);
        mNoContentsView.setVisibility(View.GONE);
        mNoContentsImgView = (ImageView)placeHolderView.findViewById(R.id.no_contents_img);
        mNoContentsImgView.setImageResource(R.drawable.no_user_gray);
        mNoContentsTextView = (TextView)placeHolderView.findViewById(R.id.no_contents_txt);
        mNoContentsTextView.setText(R.string.user_no_list);
        
		myArtistListController.mListView.addHeaderView(placeHolderView);
		myArtistListController.setFooter((LinearLayout) inflater.inflate(R.layout.footer_loading, null));
		myArtistListController.mListView.setAdapter(myArtistListController.getListAdapter());
		myArtistListController.mListView.setOnScrollListener(this);
		
		// The first page is requested before the no-users listener is attached. The listener must
		// be set by the time the controller reports an empty result, or the panel stays hidden.
		myArtistListController.getFollowingList();
		
		myArtistListController.setNoUsersListener(new UserListController.NoUsersListener() {
			@Override
			public void onNoResult() {
				mNoContentsView.setVisibility(View.VISIBLE);
			}
		});
		
		// The action strings must match the ones senders broadcast. Both receivers stay registered
		// until onDestroyView.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshBroadcastReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.user.refresh"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateBroadcastReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.user.update"));
		return view;

	}

	private BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Delegates to onRefresh, so a refresh also hides the empty-state panel.
			MyArtistFragment.this.onRefresh();
		}
	};

	private BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears and refetches, then notifies the adapter so the cleared list is redrawn right
			// away. Unlike a refresh, it leaves the empty-state panel as it is.
			myArtistListController.resetList();
			myArtistListController.getFollowingList();
			myArtistListController.getListAdapter().notifyDataSetChanged();
		}
	};
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		// Unregistering before super.onDestroyView keeps getActivity() non-null for the
		// LocalBroadcastManager lookup.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshBroadcastReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateBroadcastReceiver);
		super.onDestroyView();
	}
	
	/**
	 * Needs the views from onCreateView, since mNoContentsView is assigned there.
	 */
	public void onRefresh(){
        mNoContentsView.setVisibility(View.GONE);
        myArtistListController.resetList();
        myArtistListController.getFollowingList();
    }
	
	@Override
    public void adjustScroll(int scrollHeight) {
         // Jumps the list to the top before replaying the scroll state, so the tab holder receives
         // position 0.
         myArtistListController.mListView.setSelection(0);
         // After setSelection(0), the first visible position is reported as 0. With 5 children the
         // check is 0 >= 5 - 0 - 0, which is false, so no page is loaded unless the child count is
         // 0.
         onScroll(myArtistListController.mListView, myArtistListController.mListView.getFirstVisiblePosition(), 0, myArtistListController.mListView.getChildCount());
    }
	
	
	  int scrollY = -1;
	  
	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	        if (mScrollTabHolder != null) {
	            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
	        }
	        
	        
	        int bufferItemCount = 0;
			// Load more once the end of the list is visible
			if (firstVisibleItem >= totalItemCount - visibleItemCount - bufferItemCount && totalItemCount != 0) {
				 myArtistListController.getFollowingList();
			} 

	    }
	
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
