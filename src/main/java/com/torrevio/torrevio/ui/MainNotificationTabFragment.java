/*
 * Shows the signed-in user's notifications as an endlessly scrolling list that loads pages from
 * the server by offset. onRefresh empties the list and starts again at offset zero, and the scroll
 * listener calls getNotification whenever the end of the list comes into view. getNotification
 * then appends each returned page and moves the offset forward. Three flags shared by these
 * methods gate loading: only one request may be in flight, and no further requests are made after
 * an empty page until the next refresh. Every response or error clears the footer spinner and the
 * swipe indicator.
 */
package com.torrevio.torrevio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.torrevio.torrevio.ui.user.NotificationListAdapter;
import com.torrevio.torrevio.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainNotificationTabFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private final String TAG = "MainAlarmFragment";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NotificationListAdapter mAdapter;
    private ListView mListView;
    /**
     * Lives as long as the fragment rather than its view and is handed to the adapter, so a
     * rebuilt view starts from what was already loaded.
     */
    private ArrayList<NotificationData> mNotifications = new ArrayList<NotificationData>();

    /**
     * Offset of the next page: the number of notifications received since the last refresh. For
     * example, pages of 20 and 15 leave it at 35.
     */
    private int mFrom = 0;
    /**
     * True while a page request is outstanding, which stops the scroll listener from firing a
     * second request for the same offset.
     */
    private boolean mIsProcess = false;
    /**
     * Set when a page comes back empty and ends paging until onRefresh clears it.
     */
    private boolean mNoMoreNotification = false;
    /**
     * Set only when the first page after a refresh is empty.
     */
    private boolean mNoNotification = false;
    public LinearLayout mFooterLoading;
    public ImageView mFooterLoadingIcon;

    public int mPosition;

    public static MainNotificationTabFragment newInstance(int position) {
        MainNotificationTabFragment fr = new MainNotificationTabFragment();
        fr.mPosition = position;
        return fr;
    }

    /**
     * Fragment's Lifecycle
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_notification, null);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_main_notification);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mListView = (ListView) view.findViewById(R.id.notification_list);
        mAdapter = new NotificationListAdapter(getActivity(), mNotifications);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer view, so this holds once the footer is on
                // screen. Repeated scroll callbacks do no harm because getNotification returns
                // early while a request is out.
                if (mListView.getLastVisiblePosition() == totalItemCount - 1) {
                    try {
                        getNotification();
                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                }
            };
        });

        // Inflated without a parent and then attached as the list footer; its icon spins while a
        // page loads.
        mFooterLoading = (LinearLayout) inflater.inflate(R.layout.footer_loading, null);
        mFooterLoadingIcon = (ImageView) mFooterLoading.findViewById(R.id.loading_icon);
        if (mFooterLoading != null && mFooterLoadingIcon != null) {
            mFooterLoadingIcon.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate360));
            mListView.addFooterView(mFooterLoading);
        }
        setFooterLoading(true);

        // The first load starts here only when the stored notification total is above zero;
        // otherwise the list waits for a swipe or a scroll to the end.
        if (AuthUserData.userData.totalNotification > 0) {
            onRefresh();
        }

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
     * Lets the first onRefresh, whichever caller makes it, leave the stored notification count
     * alone, while every later refresh resets that count to zero.
     */
    private boolean initialRefresh = true;

    @Override
    public void onRefresh() {
        // Restarts paging from the first page. The adapter is given the emptied list before the
        // request, so old rows disappear at once. A page still on its way belongs to the dropped
        // list.
        RequestManager.cancelRequestQueue(Arrays.asList("tag_getNotificationList"));
        mIsProcess = false;
        mNotifications.clear();
        mAdapter.setNotificationDatas(mNotifications);
        mAdapter.notifyDataSetChanged();
        mFrom = 0;
        mNoMoreNotification = false;
        mNoNotification = false;
        getNotification();

        // 알림 카운트 초기화
        if (!this.initialRefresh) {
            AuthUserData.setNotificationCount2Zero();
        } else {
            this.initialRefresh = false;
        }
    }

    public void onRefreshView() {
        mAdapter.setNotificationDatas(mNotifications);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing until onCreateView has created both the list and the footer.
     */
    public void setFooterLoading(boolean isLoading) {
        if (mListView != null && mFooterLoading != null) {
            if (isLoading) {
                mFooterLoading.setVisibility(View.VISIBLE);
            } else {
                mFooterLoading.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        List tags = new ArrayList();
        tags.add("tag_getNotificationList");
        RequestManager.cancelRequestQueue(tags);
        // Cleared together with the cancel because a cancelled request may never reach its
        // listeners, and the flag would then block every later page load.
        mIsProcess = false;
        super.onDestroyView();
    }

    public void getNotification() {
        if (mIsProcess || mNoMoreNotification || mNoNotification) {
            return;
        }
        mIsProcess = true;

        // A refresh starts with an empty list, so the footer is left as it is and the swipe
        // indicator shows progress for the first page.
        if (mNotifications.size() > 0) {
            setFooterLoading(true);
        }
        Network.getNotificationList(mFrom, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                try {
                    mSwipeRefreshLayout.setRefreshing(false);
                    setFooterLoading(false);
                    mIsProcess = false;
                    // Moves forward by what actually arrived, not by a fixed page size, so a short
                    // page still gives the right next offset.
                    mFrom += jsonArray.length();
                    // An empty page ends paging, and if nothing was ever loaded the list is also
                    // marked as having no notifications.
                    if (jsonArray.length() < 1) {
                        if (mNotifications.size() == 0) {
                            mNoNotification = true;
                        }
                        mNoMoreNotification = true;
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            mNotifications.add(new NotificationData(json));
                        }
                        onRefreshView();
                    }
                } catch (JSONException e) {
                    e.getStackTrace();
                    // A malformed entry stops the loop; entries parsed before it stay in the list,
                    // and mIsProcess was already cleared, so paging continues.
                    Logger.debug(TAG, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // An error only clears the in-flight flag, so the same offset is requested again
                // on the next scroll to the end or the next swipe.
                mSwipeRefreshLayout.setRefreshing(false);
                setFooterLoading(false);
                mIsProcess = false;
            }
        });
    }
}
