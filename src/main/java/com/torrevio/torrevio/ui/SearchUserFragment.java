/*
 * Shows user search results in a list whose data, paging and adapter live in a UserListController.
 * onCreateView wires up the list view, the loading footer, the adapter, this fragment as scroll
 * listener and a no-result callback. It then registers two local broadcast receivers, which
 * onDetach removes. setQuery hands the query to the controller and reloads from scratch through
 * onRefresh, and scrolling to the end of a non-empty list asks the controller for more results.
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.UserListController;
import com.torrevio.torrevio.util.Logger;

public class SearchUserFragment extends Fragment implements AbsListView.OnScrollListener {
    private final String TAG = "SearchPeopleFragment";
    private RelativeLayout mNoResultView;
    /**
     * Created when the field is initialized, so setQuery and onCreateView can use it without init
     * being called first.
     */
    private UserListController userListController = new UserListController();
    String mQuery;

    public SearchUserFragment() {
    }

    public void init() {
        userListController = new UserListController();
    }

    /**
     * Must run after onCreateView, because onRefresh touches mNoResultView, which is assigned only
     * there.
     */
    public void setQuery(String query) {
        mQuery = query;
        userListController.setQuery(mQuery);
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_user, null);
        userListController.init(getActivity(), this);

        mNoResultView = (RelativeLayout)view.findViewById(R.id.no_search_results);
        mNoResultView.setVisibility(View.GONE);

        userListController.mListView = (ListView) view.findViewById(R.id.search_user_list_view);
        userListController.setFooter((LinearLayout) inflater.inflate(R.layout.footer_loading, null));
        userListController.setFooterLoading(false);
        userListController.mListView.setAdapter(userListController.getListAdapter());
        userListController.mListView.setOnScrollListener(this);
        // Reveals the empty-state view when the controller reports no results; onRefresh hides it
        // again before each new search.
        userListController.setNoUsersListener(new UserListController.NoUsersListener() {
            @Override
            public void onNoResult() {
                mNoResultView.setVisibility(View.VISIBLE);
            }
        });

        // Refresh broadcasts rerun the whole search, while update broadcasts only redraw the rows
        // already loaded.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshBroadcastReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.user.refresh"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateBroadcastReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.user.update"));
        return view;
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
            userListController.getListAdapter().notifyDataSetChanged();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Clears the loaded list and hides the empty-state view before asking for results again, so
     * the search restarts from an empty list.
     */
    public void onRefresh() {
        Logger.info(TAG, "start");
        userListController.resetList();
        mNoResultView.setVisibility(View.GONE);
        userListController.getSearchList();
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateBroadcastReceiver);
        super.onDetach();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fetches more once the last visible row reaches the end of the list: first 5 plus 10
        // visible equals a total of 15. The size check keeps an empty list, where 0 equals 0, from
        // triggering a fetch.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if((lastInScreen == totalItemCount) && (userListController.getUserList().size() != 0)) {
            userListController.getSearchList();
        }
    }
}
