/*
 * Lists a user's followers in one MyPage tab, loading them in pages through UserListController,
 * which holds the list view and its adapter. onCreateView builds a header with the follower count
 * and an empty-state view and attaches a loading footer. It then requests the first page and
 * registers two local broadcast receivers, which onDestroyView unregisters. Scrolling to the end
 * requests the next page, and every scroll event also goes to the tab holder with this tab's
 * position. Resuming does not reload the list; a full reload happens only through onRefresh, which
 * the refresh broadcast triggers.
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

public class FanFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener {

    private final String TAG = "MyPage_" + FanFragment.class.getSimpleName();
    private static final String ARG_POSITION = "position";

    /**
     * Tab index from the arguments, passed with each scroll event to the tab holder.
     */
    private int mPosition;
    private UserData mUserData;

    int scrollY = -1;

    private RelativeLayout mNoContentsView;
    private ImageView mNoContentsImgView;
    private TextView mNoContentsTextView;

    /**
     * Replaced in onCreate by a controller bound to the user's idname.
     */
    UserListController userListController = new UserListController();

    public static Fragment newInstance(int position) {
        FanFragment f = new FanFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPosition = getArguments().getInt(ARG_POSITION);
        // The host must be a MyPageActivity, since its mUserData picks whose followers are listed.
        mUserData = ((MyPageActivity) getActivity()).mUserData;
        // The controller keeps the idname, so later getFollowerList calls take no user argument.
        userListController = new UserListController(mUserData.idname);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mypage_fan, null);

        userListController.init(getActivity(), this);
        userListController.mListView = (ListView) view.findViewById(R.id.listView);

        // Despite its name, this view is added as the list's header view below.
        View footerView = inflater.inflate(R.layout.view_mypage_header_placeholder, userListController.mListView, false);

        ImageView mHeaderIcon = (ImageView) footerView.findViewById(R.id.list_header_icon);
        TextView mHeaderTextPre = (TextView) footerView.findViewById(R.id.list_header_text_pre);
        TextView mHeaderTextCount = (TextView) footerView.findViewById(R.id.list_header_text_count);
        TextView mHeaderTextPost = (TextView) footerView.findViewById(R.id.list_header_text_post);

        mHeaderIcon.setImageResource(R.drawable.icon_fan);
        mHeaderTextPre.setText(R.string.count_fan_pre);
        // The count comes from the user data, not from the followers loaded so far.
        mHeaderTextCount.setText(Integer.toString(mUserData.totalFollower));
        mHeaderTextPost.setText(R.string.count_fan_post);

        mNoContentsView = (RelativeLayout) footerView.findViewById(R.id.no_contents);
        // Starts hidden. It becomes visible only through the no-users listener, and onRefresh
        // hides it again.
        mNoContentsView.setVisibility(View.GONE);
        mNoContentsImgView = (ImageView) footerView.findViewById(R.id.no_contents_img);
        mNoContentsImgView.setImageResource(R.drawable.no_user_gray);
        mNoContentsTextView = (TextView) footerView.findViewById(R.id.no_contents_txt);
        mNoContentsTextView.setText(R.string.user_no_list);

        userListController.mListView.addHeaderView(footerView);

        userListController.setFooter((LinearLayout) inflater.inflate(R.layout.footer_loading, null));

        //set adapter
        userListController.mListView.setAdapter(userListController.getListAdapter());
        //set listener
        userListController.mListView.setOnScrollListener(this);

        // Only the first page is requested here, once per view creation; onResume does not reload
        // it.
        userListController.getFollowerList();

        userListController.setNoUsersListener(new UserListController.NoUsersListener() {
            @Override
            public void onNoResult() {
                mNoContentsView.setVisibility(View.VISIBLE);
            }
        });

        // Both receivers are unregistered in onDestroyView. The refresh broadcast reloads from the
        // start, while the update broadcast only redraws the data already held.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(refreshBroadcastReceiver,
                        new IntentFilter("com.torrevio.torrevio.broadcast.user.refresh"));

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(updateBroadcastReceiver,
                        new IntentFilter("com.torrevio.torrevio.broadcast.user.update"));

        return view;
    }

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
        // Matches the registrations in onCreateView, so each view creation adds one registration
        // of each receiver and destruction removes them.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateBroadcastReceiver);

        super.onDestroyView();
    }

    /**
     * Called by the refresh receiver. It resets the controller's list before asking for the
     * followers again.
     */
    public void onRefresh() {
        mNoContentsView.setVisibility(View.GONE);
        userListController.resetList();
        userListController.getFollowerList();
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // Jumps to the top of the list first, then reports the new position through onScroll with
        // 0 visible items.
        userListController.mListView.setSelection(0);
        onScroll(userListController.mListView, userListController.mListView.getFirstVisiblePosition(), 0, userListController.mListView.getChildCount());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);

        // load the next page once the end of the list is visible
        int itemCount = totalItemCount - visibleItemCount;
        // Example: 15 items with 5 visible gives 10, so the next page is requested once item 10 is
        // first visible. This can repeat while the end stays visible.
        if (firstVisibleItem >= itemCount && totalItemCount != 0) {
            userListController.getFollowerList();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Held in fields so the same receiver objects are passed to both register and unregister.
     */
    private BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FanFragment.this.onRefresh();
        }
    };

    private BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws only the follower data already held, without requesting anything.
            userListController.getListAdapter().notifyDataSetChanged();
        }
    };
}
