/*
 * Shows the signed-in user's account tab: a profile header and counters read from
 * AuthUserData.userData, shortcut rows that open MyPageActivity or SettingsActivity, and up to
 * three recommended users fetched from the server. onRefresh runs on a swipe, at view creation and
 * on a local refresh broadcast; it fetches recommendations and redraws the header. onResume
 * redraws only the header, so edits made on other screens appear on return. Recommendations are
 * held in userDatas and drawn by onRefreshRecommendUserView, which builds rows through
 * UserListAdapter into a plain LinearLayout. A second broadcast replaces each held user with its
 * entry in UserData.mapUsers and redraws the rows.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.RequestManager;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.mypage.MyPageActivity;
import com.torrevio.torrevio.ui.user.UserListAdapter;
import com.torrevio.torrevio.ui.user.setting.SettingsActivity;
import com.torrevio.torrevio.model.images.RoundedCornerNetworkImageView;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainUserTabFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    
    private final String TAG = "MainRecordTabFragment";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ScrollView mScrollView;
    private LinearLayout mContainerMyPage;
    private RoundedCornerNetworkImageView mImgCover, mImgProfile;
    private TextView mTxtName, mTxtDescription, mTxtHit, mTxtRecords, mTxtFans;

    private LinearLayout mContainerRecommendUser, mBtnRecord, mBtnLike, mBtnAlbum, mBtnFan, mBtnMyartist, mBtnSetting;
    private TextView mCountRecord, mCountLike, mCountAlbum, mCountFan, mCountMyartist;
    private LinearLayout mUserLinearList;
    private UserListAdapter mUserListAdapter;
    /**
     * Recommended users currently drawn, at most three. getRecommendUser clears and refills it,
     * and the update receiver replaces it with a new list.
     */
    private ArrayList<UserData> userDatas = new ArrayList<>();

    public int mPosition;

    public static MainUserTabFragment newInstance(int position) {
        MainUserTabFragment fr = new MainUserTabFragment();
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

        View view = inflater.inflate(R.layout.fragment_main_user, null);

        mScrollView = (ScrollView) view.findViewById(R.id.scroll_main_user);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_main_user);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mContainerMyPage = (LinearLayout) view.findViewById(R.id.container_mypage);
        mImgCover = (RoundedCornerNetworkImageView) view.findViewById(R.id.img_user_cover);
        mImgCover.setDefaultImageResId(R.drawable.cover_default);
        mImgProfile = (RoundedCornerNetworkImageView) view.findViewById(R.id.img_user_profile);
        mImgProfile.setDefaultImageResId(R.drawable.profile_default);
        mTxtName = (TextView) view.findViewById(R.id.txt_user_name);
        mTxtDescription = (TextView) view.findViewById(R.id.txt_user_description);
        mTxtHit = (TextView) view.findViewById(R.id.txt_user_hit);
        mTxtRecords = (TextView) view.findViewById(R.id.txt_user_records);
        mTxtFans = (TextView) view.findViewById(R.id.txt_user_fans);
        // Each shortcut opens MyPageActivity for the signed-in user's idname with its own position
        // extra: 0 here, 1 for records, 2 for albums, 3 for likes, 4 for fans and 5 for followed
        // artists.
        mContainerMyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyPageActivity.class);
                intent.removeExtra("idname");
                intent.removeExtra("position");
                intent.putExtra("idname", AuthUserData.userData.idname);
                intent.putExtra("position", 0);
                getActivity().startActivity(intent);
            }
        });

        mContainerRecommendUser = (LinearLayout) view.findViewById(R.id.container_recommend_user);
        // Stays hidden until a recommendation response with at least one user arrives.
        mContainerRecommendUser.setVisibility(View.GONE);        
        mUserLinearList = (LinearLayout) view.findViewById(R.id.list_user);
        
        mBtnRecord = (LinearLayout) view.findViewById(R.id.btn_account_record);
        mBtnLike = (LinearLayout) view.findViewById(R.id.btn_account_like);
        mBtnAlbum = (LinearLayout) view.findViewById(R.id.btn_account_album);
        mBtnFan = (LinearLayout) view.findViewById(R.id.btn_account_fan);
        mBtnMyartist = (LinearLayout) view.findViewById(R.id.btn_account_myartist);
        mBtnSetting = (LinearLayout) view.findViewById(R.id.btn_account_setting);
        
        mCountRecord = (TextView) view.findViewById(R.id.count_record);
        mCountLike = (TextView) view.findViewById(R.id.count_like);
        mCountAlbum = (TextView) view.findViewById(R.id.count_album);
        mCountFan = (TextView) view.findViewById(R.id.count_fan);
        mCountMyartist = (TextView) view.findViewById(R.id.count_myartist);

        mBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyPageActivity.class);
                intent.removeExtra("idname");
                intent.removeExtra("position");
                intent.putExtra("idname", AuthUserData.userData.idname);
                intent.putExtra("position", 1);
                getActivity().startActivity(intent);
            }
        });
        mBtnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyPageActivity.class);
                intent.removeExtra("idname");
                intent.removeExtra("position");
                intent.putExtra("idname", AuthUserData.userData.idname);
                intent.putExtra("position", 3);
                getActivity().startActivity(intent);
            }
        });
        mBtnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyPageActivity.class);
                intent.removeExtra("idname");
                intent.removeExtra("position");
                intent.putExtra("idname", AuthUserData.userData.idname);
                intent.putExtra("position", 2);
                getActivity().startActivity(intent);
            }
        });
        mBtnFan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyPageActivity.class);
                intent.removeExtra("idname");
                intent.removeExtra("position");
                intent.putExtra("idname", AuthUserData.userData.idname);
                intent.putExtra("position", 4);
                getActivity().startActivity(intent);
            }
        });
        mBtnMyartist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyPageActivity.class);
                intent.removeExtra("idname");
                intent.removeExtra("position");
                intent.putExtra("idname", AuthUserData.userData.idname);
                intent.putExtra("position", 5);
                getActivity().startActivity(intent);
            }
        });
        mBtnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // Fills the header and starts the recommendation request once all views above have been
        // found.
        onRefresh();
        // The action strings must match those broadcast elsewhere: the refresh action reruns
        // onRefresh, and the update action redraws recommendations from the shared user map.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshBroadcastReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.user.refresh"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateBroadcastReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.user.update"));

        return view;
    }

    @Override
    public void onDestroyView() {
        List tags = new ArrayList();
        tags.add("tag_userRecommendDefault");
        // Drops any queued recommendation request under this tag when the layout is destroyed.
        RequestManager.cancelRequestQueue(tags);        
        super.onDestroyView();
    }

    @Override
    public void onStart() { super.onStart(); }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the header from user data already in memory each time the fragment resumes,
        // without fetching that data again.
        refreshAuthUserData();
    }

    @Override
    public void onDetach() {
        // Undoes the two registrations made in onCreateView, while getActivity() still returns the
        // attached activity.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateBroadcastReceiver);
        super.onDetach();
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
            // Looks up each of the first three held users by userID in UserData.mapUsers, which
            // picks up any newer copy stored there, and then redraws the rows.
            ArrayList<UserData> tempDatas = new ArrayList<>();        
            for (int i=0; i<3 && i<userDatas.size(); i++) {
                tempDatas.add(UserData.mapUsers.get(userDatas.get(i).userID));
            }
            // Assigns a new list instead of editing the old one in place; the rows are rebuilt
            // from it right after.
            userDatas = tempDatas;           
            onRefreshRecommendUserView();
        }
    };    

    @Override
    public void onRefresh() {
        // The recommendation request is asynchronous, and the header is redrawn at once from data
        // already held.
        getRecommendUser();        
        refreshAuthUserData();     
    }
   
    public void refreshAuthUserData() {
        // Image paths are URL-encoded and joined to the server base URL, and each view shows the
        // default drawable set in onCreateView until its image loads.
        mImgProfile.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(AuthUserData.userData.profile)), ImageCacheManager.getInstance().getImageLoader());
        mImgCover.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(AuthUserData.userData.cover)), ImageCacheManager.getInstance().getImageLoader());
        mTxtName.setText(AuthUserData.userData.name);
        mTxtDescription.setText(AuthUserData.userData.description);
        // The header uses the compact Utils.coolFormat form. The counters below print the full
        // number with the default locale's grouping, so 12345 becomes 12,345 in an English locale.
        mTxtHit.setText(Utils.coolFormat(AuthUserData.userData.totalHit));
        mTxtRecords.setText(Utils.coolFormat(AuthUserData.userData.totalRecord));
        mTxtFans.setText(Utils.coolFormat(AuthUserData.userData.totalFollower));
        
        mCountRecord.setText(String.format("%,d", AuthUserData.userData.totalRecord));
        mCountLike.setText(String.format("%,d", AuthUserData.userData.totalLike));
        mCountAlbum.setText(String.format("%,d", AuthUserData.userData.totalAlbum));
        mCountFan.setText(String.format("%,d", AuthUserData.userData.totalFollower));
        mCountMyartist.setText(String.format("%,d", AuthUserData.userData.totalFollowing));
    }

    public void onRefreshRecommendUserView() {
        // Stops the swipe spinner for every outcome that reaches here, including an empty result.
        mSwipeRefreshLayout.setRefreshing(false);
        // With no users the old rows stay in place; in that case getRecommendUser hides their
        // container.
        if (userDatas.size() > 0) {
            mUserLinearList.removeAllViews();
            // A new adapter is made over the current list on each redraw. Its getView is called
            // directly, with no convertView or parent, and each row is added to the LinearLayout.
            mUserListAdapter = new UserListAdapter(getActivity(), userDatas, MainUserTabFragment.this);
            for (int i = 0; i < 3 && i < userDatas.size(); i++) {
                View item = mUserListAdapter.getView(i, null, null);
                mUserLinearList.addView(item);
            }
        }
    }

    public void getRecommendUser() {
        // Asks the server for three users and also caps the reply at three, so a longer response
        // never adds more rows.
        Network.userRecommendDefault(3, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                try {
                    int length = jsonArray.length();
                    if (jsonArray.length() > 3) { length = 3; }
                    // Visibility follows the raw count and is decided before any entry is parsed.
                    if (length == 0) {
                        mContainerRecommendUser.setVisibility(View.GONE);                        
                    } else {
                        mContainerRecommendUser.setVisibility(View.VISIBLE);
                    }

                    // Clears the same list the current adapter was built on; the rebuild in
                    // finally then replaces the drawn rows.
                    userDatas.clear();
                    for (int i = 0; i < length; i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        UserData user = new UserData(json);
                        userDatas.add(user);
                    }
                } catch (JSONException e) {
                    e.getStackTrace();
                    Logger.debug(TAG, e.toString());
                } finally {
                    // Runs after success and after a JSON error alike, so the spinner always stops
                    // and any users parsed before the error are drawn.
                    onRefreshRecommendUserView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the recommendations are hidden, but userDatas keeps its
                // previous contents.
                mSwipeRefreshLayout.setRefreshing(false);
                mContainerRecommendUser.setVisibility(View.GONE);
            }
        });
    }
}
