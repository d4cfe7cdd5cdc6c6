/*
 * Shows a paged news feed in a list with pull-to-refresh. onRefresh clears the list and the cursor
 * and calls getNewsFeed, which fetches the page after mFrom, appends it and moves mFrom to the
 * last item's createdAtString; reaching the last row asks for the next page. mIsProcess lets only
 * one fetch run at a time, and mNoMoreFeeds stops paging after an empty or failed response. Two
 * local broadcasts trigger a full refresh or just a redraw; their receivers are registered in
 * onCreateView and removed in onDestroyView, which also cancels pending feed requests.
 */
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
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.FeedData;
import com.torrevio.torrevio.model.RequestManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.feed.FeedListAdapter;
import com.torrevio.torrevio.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MainNewsfeedTabFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private final String TAG = "MainFeedFragment";

	/**
	 * Page index given by newInstance.
	 */
	public int mPosition;
    public LinearLayout mFooterLoading;
	public ImageView mFooterLoadingIcon;
	public RelativeLayout mViewNoFeed;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;

	/**
	 * The same list object is handed to the adapter; onRefresh clears it in place instead of
	 * replacing it.
	 */
	private ArrayList<FeedData> mFeeds = new ArrayList<>();
	private FeedListAdapter mAdapter;

	/**
	 * Paging cursor sent to the server; null asks for the first page.
	 */
	private String mFrom;

	/**
	 * True while a feed request is out; cleared by getResponse, onRefresh and onDestroyView.
	 */
	private boolean mIsProcess = false;
	/**
	 * Set after an empty page or an error; only onRefresh clears it.
	 */
	private boolean mNoMoreFeeds = false;

	public static MainNewsfeedTabFragment newInstance(int position) {
		MainNewsfeedTabFragment fr = new MainNewsfeedTabFragment();
		fr.mPosition = position;
		return fr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_newsfeed, null);

		// 스와이프 새로고침 설정
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_main_newsfeed);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		mViewNoFeed = (RelativeLayout) view.findViewById(R.id.view_no_feed);
		mViewNoFeed.setVisibility(View.GONE);

		// 리스트뷰 설정
		mListView = (ListView) view.findViewById(R.id.newsfeed_list);
		mAdapter = new FeedListAdapter(getActivity(), mFeeds);
		mListView.setAdapter(mAdapter);
		mListView.setDivider(null);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The footer counts in totalItemCount, so with 20 feeds and the footer (21 items)
				// this fires when position 20, the footer, becomes visible. It fires on every
				// scroll callback there, and the guards in getNewsFeed make the repeats no-ops.
				if( mListView.getLastVisiblePosition() == totalItemCount - 1 ) {
					try {
						getNewsFeed();
					}
					catch (Exception e ) {
						System.out.println(e.toString());
					}
				}
			}
		});

		mFooterLoading = (LinearLayout) inflater.inflate(R.layout.footer_loading, null);
		mFooterLoadingIcon = (ImageView) mFooterLoading.findViewById(R.id.loading_icon);
		if (mFooterLoading != null && mFooterLoadingIcon != null) {
			mFooterLoadingIcon.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate360));
			mListView.addFooterView(mFooterLoading);
		}

		// The footer signals the first load, which onRefresh starts.
		setFooterLoading(true);
		onRefresh();

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				refreshBroadcastReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.user.refresh"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				updateBroadcastReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.user.update"));

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if( mNoMoreFeeds )
			getNewsFeed();
	}

	@Override
	public void onRefresh() {
		// a page still on its way belongs to the list dropped here
		RequestManager.cancelRequestQueue(Arrays.asList("tag_getFeedList"));
		// A cancelled request never runs getResponse, so the flag is cleared here to let the fetch
		// below start at once.
		mIsProcess = false;
		mViewNoFeed.setVisibility(View.GONE);
		mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		mFeeds.clear();
		mNoMoreFeeds = false;
		mFrom = null;

		// 새로고침 (초기에 큐에 쌓인 이전의 데이터를 지운다)
		mAdapter.setNewsFeedData(mFeeds);
		mAdapter.notifyDataSetChanged();

		getNewsFeed();
	}

	// 뷰 새로고침
	public void onRefreshView() {
		mAdapter.setNewsFeedData(mFeeds);
		mAdapter.notifyDataSetChanged();
	}

    public void setFooterLoading(boolean isLoading) {
        if (mListView != null && mFooterLoading != null) {
            if (isLoading) {
				mFooterLoading.setVisibility(View.VISIBLE);
            } else {
		        mFooterLoading.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * 뷰가 화면에서 사라지면... http 요청취소
	 */
	@Override
	public void onDestroyView () {
		// Pending feed requests are cancelled so their callbacks don't touch views that are gone,
		// and the receivers registered with the view go with it.
		List<Object> tagList = new ArrayList<Object>();
		tagList.add("tag_getFeedList");

		RequestManager.cancelRequestQueue(tagList);
		mIsProcess = false;
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshBroadcastReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateBroadcastReceiver);
		super.onDestroyView();
	}

	/**
	 *  뉴스피드 호출
	 */
	public void getNewsFeed() {
		// Drops the call while a request is out or after paging has ended.
		if( mIsProcess || mNoMoreFeeds )
			return;

		mIsProcess = true;

		// The footer is turned on only when appending to a list that already has items.
		if( mFeeds.size() > 0 ) // 추가로그를 가져올 경우
			setFooterLoading(true);

		Network.getFeedList(mFrom, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray jsonArray) {
				try {
					// Runs before parsing so the footer, flag and spinner are reset even if
					// parsing throws.
					getResponse();

					// An empty page ends paging; the empty view is shown only if nothing was ever
					// loaded.
					if (jsonArray.length() < 1 ) {
						if( mFeeds.size() == 0 )
							noFeed();
						mNoMoreFeeds = true;
					}
					else
					{
						for(int i=0; i<jsonArray.length(); i++) { // 서버에서 가져온 개수만큼 loop
							mFeeds.add(new FeedData(jsonArray.getJSONObject(i)));
						}

						// The last item's timestamp becomes the cursor; the next request asks for
						// the feeds after it.
						mFrom = mFeeds.get(mFeeds.size()-1).createdAtString;
						onRefreshView();
					}
				} catch (JSONException e) {
					// Items parsed before the failure stay and are shown, but mFrom is not moved,
					// so the next fetch sends the same cursor again.
					e.getStackTrace();
					Logger.debug(TAG, e.toString());
					onRefreshView();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				getResponse();
				onRefreshView();
				// An error stops paging until the next onRefresh.
				mNoMoreFeeds = true;

				if( mFeeds.size() == 0 )
					noFeed();
			}
		});
	}

	/**
	 * Ends a request: hides the footer, clears the in-flight flag and stops the swipe spinner.
	 */
	void getResponse() {
		setFooterLoading(false);

		mIsProcess = false;
		mSwipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Hides the whole swipe layout, list included; only onRefresh, from the refresh broadcast or
	 * the activity, makes it visible again.
	 */
	void noFeed() {
		mViewNoFeed.setVisibility(View.VISIBLE);
		mSwipeRefreshLayout.setVisibility(View.GONE);
	}

	// 새로고침 브로드캐스트
	private BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			onRefresh();
		}
	};

	// 업데이트 브로드캐스트
	private BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {
		// Redraws the rows without fetching.
		@Override public void onReceive(Context context, Intent intent) {
			mAdapter.notifyDataSetChanged();
		}
	};
}
