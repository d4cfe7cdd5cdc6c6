/*
 * Lists the user's notifications page by page, fetching them from the server by offset and
 * appending each page to one list that the adapter shares. loadNotifications is the single way a
 * fetch starts: onRefresh clears the list and the paging state before calling it, scrolling to the
 * last row calls it for the next page, and a local broadcast with the notification update action
 * triggers onRefresh. The loading, endReached and emptyResult flags gate it, so only one request
 * runs at a time and none is sent after the server returns an empty page, until a refresh.
 */
package com.torrevio.torrevio.ui.mainpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.NotificationData;
import com.torrevio.torrevio.model.RequestManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.ui.user.NotificationListAdapter;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainNotificationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ListView listView;
    private NotificationListAdapter adapter;
    // 알림의 모델.
    private ArrayList<NotificationData> notifications = new ArrayList<NotificationData>();

    public LinearLayout footerView;
    public ImageView loadingIcon;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Count of notifications received so far, sent as the next request's offset and advanced by
     * each page's length; onRefresh sets it back to 0.
     */
    private int offset = 0;
    /**
     * True from sending a request until its success or error listener runs, or until onRefresh
     * clears it.
     */
    private boolean loading = false;
    /**
     * Set when a page comes back empty; it blocks further loads until onRefresh.
     */
    private boolean endReached = false;
    /**
     * Set when the very first page is empty, so there is nothing to show at all; it also blocks
     * loads until onRefresh.
     */
    private boolean emptyResult = false;

	/**
	 * The first onRefresh call of this activity, whichever path it comes from, leaves the
	 * session's notification count alone; every later call zeroes it.
	 */
	private boolean firstLoad = true;

    /**
     * For true, shows and attaches the footer; for false, hides and detaches it. Does nothing
     * until both the list and the footer exist.
     */
    public void setFooterVisible(boolean action) {

        if (listView == null || footerView == null) {
            return;
        }

        if (action) {
            footerView.setVisibility(View.VISIBLE);
            listView.addFooterView(footerView);
        } else {
            footerView.setVisibility(View.GONE);
            listView.removeFooterView(footerView);
        }
    }

    @Override
    public void onRefresh() {
        // The items, offset and end flags must be cleared before loadNotifications, or its guard
        // would reject the reload. A page still on its way belongs to the dropped list.
        RequestManager.cancelRequestQueue(Arrays.asList("tag_getNotificationList"));
        // Cleared here so the guard in loadNotifications lets the fresh request through.
        loading = false;
        notifications.clear();
        // The adapter gets the same list object, now empty, and redraws before the first page
        // arrives.
        adapter.setNotificationDatas(notifications);
        adapter.notifyDataSetChanged();
        offset = 0;
        endReached = false;
        emptyResult = false;
        loadNotifications();

	    // The session is refreshed on every refresh except the first one
	    if (!firstLoad){
		    AuthUserData.setNotificationCount2Zero();
	    }else{
		    firstLoad = false;
	    }
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.fragment_main_notification);

	    Toolbar toolbar = this.getActionBarToolbar();
	    toolbar.setVisibility(View.VISIBLE);
	    getSupportActionBar().setDisplayShowTitleEnabled(true);

	    toolbar.setNavigationIcon(R.drawable.community_menu_toolbar);
	    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    finish();
		    }
	    });

	    toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_main_notification);
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView) findViewById(R.id.notification_list);
        adapter = new NotificationListAdapter(this, notifications);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Fires when the last row, footer included, is visible; while a page is loading,
                // the guard in loadNotifications turns repeat calls into no-ops.
                if (listView.getLastVisiblePosition() == totalItemCount - 1) {
                    try {
                        loadNotifications();
                    } catch (Exception ex) {
                        System.out.println(ex.toString());
                    }
                }
            }
        });

        // 리스트 최하단 footer
        footerView = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.footer_loading, null);
        loadingIcon = (ImageView) footerView.findViewById(R.id.loading_icon);

        // 로딩 애니메이션
        if (footerView != null && loadingIcon != null) {
            loadingIcon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate360));
            listView.addFooterView(footerView, null, false);
        }

        setFooterVisible(true);

        // The first load goes through onRefresh only when the session reports at least one
        // notification; otherwise nothing is requested here.
        if (AuthUserData.userData.totalNotification > 0) {

            onRefresh();
        } else {
            Log.e("Has no data", " even initial data");
        }

        // Registered here and unregistered in onDestroy; each broadcast with this action reloads
        // the list from the start.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                refreshReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.notification.update"));

    }

    // 로컬 브로드캐스트리시버
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 브로드캐스트 리시버가 받으면, 리프레시.
            Log.d("refreshBoadcastReceiver", "refreshBroadcaasdtReceiver");
            onRefresh();
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }


    /**
     * 알림 목록 gui에 새로고침
     */
    public void refreshAdapter() {
        // Hands the adapter the shared list and redraws; called after each non-empty page.
        adapter.setNotificationDatas(notifications);
        adapter.notifyDataSetChanged();
    }

    /**
     * 서버로 부터 알림을 받아와 notifications에 저장, refreshAdapter() 을 호출해 새로고침까지 한다.
     */
    public void loadNotifications() {
        // 네트워크 연결이 되어있고, 이 요청이 로딩중이 아니고 아직 받아올 데이터가 남아 있을 때
        if (Utils.isOnline(MainNotificationActivity.this) && !loading && !endReached && !emptyResult) {

            // Set before the request goes out, so scroll callbacks that arrive in the meantime
            // fail the guard.
            loading = true;


            if (notifications.size() > 0) {
                Log.e("mNotifications", " is lareger than 0");
                setFooterVisible(true);
            }
            Network.getNotificationList(offset, // offset
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            JSONObject jsonObject;
                            try {
                                System.out.println(AuthUserData.userData.userID + " ;;;;;;;;;;");
                                loading = false;
                                // Advanced before parsing. Example: offset 20 and a 15-item page
                                // make the next request start at 35.
                                offset = offset + response.length();

                                // 불러 온 알림이 없을 때
                                if (response.length() < 1) {

                                    // 받아온 알림이 0개이더라도, 지금까지 받은 알림이 없다면
                                    if (notifications.size() == 0) {
                                        emptyResult = true;
                                    }
                                    endReached = true;
                                } else {
                                    // 불러 온 알림이 있을 때
                                    for (int i = 0; i < response.length(); i++) {
                                        // If an item fails to parse, the items before it stay in
                                        // the list, offset already counts the whole page, and
                                        // refreshAdapter is skipped for this page.
                                        jsonObject = response.getJSONObject(i);
                                        notifications.add(new NotificationData(jsonObject));
                                    }
                                    refreshAdapter();


                                }
                            } catch (JSONException e) {
                                e.getStackTrace();
                            } finally {

                                // 새로고침이라면 새로고침 끄기!
                                refreshLayout.setRefreshing(false);
                                // The finally block also runs on a parse failure, so any response
                                // reaching this listener stops the pull spinner and hides the
                                // footer.
                                setFooterVisible(false);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On error, offset and the end flags stay as they were, so the next
                            // scroll to the bottom asks for the same page again.
                            Log.e("notiError", "error" + error.getMessage());
                            refreshLayout.setRefreshing(false);
                            setFooterVisible(false);
                            loading = false;
                        }
                    }

            );
        } else if (!loading) {
            // offline, or nothing to load: no answer will stop a pull's spinner
            refreshLayout.setRefreshing(false);
        }
    }

}
