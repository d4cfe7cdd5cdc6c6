/*
 * Pages a list of users from the server into one ArrayList that also backs a UserListAdapter, for
 * follower, following or search listings. Callers construct it, call init before anything else,
 * optionally call setFooter and assign mListView to get a loading footer, then call one of the get
 * methods again and again, for example on scroll. The flags isProcess, isNoUser and isNoMoreUser
 * gate requests, so only one runs at a time and none run after an empty page. resetList clears the
 * flags, offset and list to start over. Volley callbacks append each page, advance the offset and
 * refresh the adapter.
 */
package com.torrevio.torrevio.controller;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.user.UserListAdapter;
import com.torrevio.torrevio.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListController {
    private Activity mActivity;
    private Fragment mFragment;
    /**
     * Built in init over the same mUserList instance, so rows appended to the list appear after
     * notifyDataSetChanged.
     */
    private UserListAdapter listUserAdapter;
    /**
     * Sent to the follower and following requests; it stays null when the no-argument constructor
     * is used.
     */
    private String mUserIdName;
    private NoUsersListener noUsersListener;
    private String mSort;

    public ListView mListView;
    public LinearLayout mFooterLoading;
    public ImageView mFooterLoadingIcon;

    private int mGenre;
    private String mQuery;
    /**
     * Offset of the next page to request; 0 means the next response starts a fresh list.
     */
    private int mFrom = 0;
    /**
     * Page size; resetList restores it to 12 because getSearchList grows it.
     */
    private int mCount = 12;
    private ArrayList<UserData> mUserList;

    /**
     * True while a request is in flight; every get method refuses to start while it is set.
     */
    public boolean isProcess = false;
    /**
     * Set when the very first page comes back empty, so the listing has no users at all.
     */
    public boolean isNoUser = false;
    /**
     * Set on any empty page, which stops further paging until resetList.
     */
    public boolean isNoMoreUser = false;

    public UserListController() {
        mUserList = new ArrayList<>();
    }

    public UserListController(String idname) {
        mUserList = new ArrayList<>();
        mUserIdName = idname;
    }

    /**
     * Must run before any get method or resetList, since the adapter they notify is only created
     * here.
     */
    public void init(final Activity activity, final Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
        listUserAdapter = new UserListAdapter(mActivity, mUserList, mFragment);
    }

    /**
     * Needs init first because the animation is loaded through mActivity; the spinner keeps
     * rotating while the footer is attached and hidden.
     */
    public void setFooter(LinearLayout footer) {
        mFooterLoading = footer;
        mFooterLoadingIcon = (ImageView)mFooterLoading.findViewById(R.id.loading_icon);
        mFooterLoadingIcon.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate360));
        // setFooterLoading adds it to the list while a page loads
        footer.setVisibility(View.GONE);
    }

    public void setQuery(final String query) {
        mQuery = query;
    }

    /**
     * Requests the next page of followers unless a request is running or the end was reached.
     */
    public void getFollowerList() {
        if (!isProcess && !isNoMoreUser && !isNoUser) {
            // Clearing only at offset 0 lets the first page replace stale rows while later pages
            // append.
            if (mFrom == 0) {
                mUserList.clear();
            }
            // Set before the request so repeated scroll calls are ignored until a callback clears
            // it.
            isProcess = true;
            setFooterLoading(true);
            Network.getFollowerlist(mUserIdName, mCount, mFrom, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        // An empty page ends paging; if nothing was ever loaded, the listener is
                        // also told there are no users.
                        if (response.length() < 1) {
                            if (mUserList.size() == 0) {
                                isNoUser = true;
                                if (noUsersListener != null) {
                                    noUsersListener.onNoResult();
                                }
                            }
                            isProcess = false;
                            isNoMoreUser = true;
                            // The finally block still runs after this return, so the offset
                            // advances, the footer is removed and the adapter refreshed.
                            return;
                        } else {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                UserData userdata = new UserData(jsonObject);
                                mUserList.add(userdata);
                            }
                        }
                    } catch (JSONException e) {
                        // Rows parsed before the failing element stay in the list, and finally
                        // still advances the offset.
                        e.getStackTrace();
                    } finally {
                        // With the default page size, offsets go 0, 12, 24.
                        mFrom = mFrom + mCount;
                        isProcess = false;
                        setFooterLoading(false);
                        listUserAdapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isProcess = false;
                    setFooterLoading(false);
                    listUserAdapter.notifyDataSetChanged();
                    if (noUsersListener != null && mUserList.size() == 0) {
                        noUsersListener.onNoResult();
                    }
                }
            });
        }
    }

    /**
     * Same flow and shared state as getFollowerList, but it pages through the accounts this user
     * follows.
     */
    public void getFollowingList() {
        if (!isProcess && !isNoMoreUser && !isNoUser) {
            if (mFrom == 0) {
                mUserList.clear();
            }
            isProcess = true;
            setFooterLoading(true);
            Network.getFollowinglist(mUserIdName, mCount, mFrom, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        if (response.length() < 1) {
                            if (mUserList.size() == 0) {
                                isNoUser = true;
                                if (noUsersListener != null) {
                                    noUsersListener.onNoResult();
                                }
                            }
                            isProcess = false;
                            isNoMoreUser = true;
                            return;
                        } else {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                UserData userdata = new UserData(jsonObject);
                                mUserList.add(userdata);
                            }
                        }
                    } catch (JSONException e) {
                        e.getStackTrace();
                    } finally {
                        mFrom = mFrom + mCount;
                        setFooterLoading(false);
                        isProcess = false;
                        listUserAdapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isProcess = false;
                    setFooterLoading(false);
                    listUserAdapter.notifyDataSetChanged();
                    if (noUsersListener != null && mUserList.size() == 0) {
                        noUsersListener.onNoResult();
                    }
                }
            });
        }
    }

    /**
     * Pages search results for mQuery and does nothing while the query is null; note that this
     * request takes the offset before the count.
     */
    public void getSearchList() {
        if (!isProcess && !isNoMoreUser && !isNoUser && mQuery != null) {
            if (mFrom == 0) {
                mUserList.clear();
            }
            isProcess = true;
            setFooterLoading(true);
            Logger.info("UserController", "query: " + mQuery + ", from: " + mFrom + ", count: " + mCount);
            Network.searchUser(mQuery, mFrom, mCount, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        if (response.length() < 1) {
                            if (mUserList.size() == 0) {
                                isNoUser = true;
                                if (noUsersListener != null) {
                                    noUsersListener.onNoResult();
                                }
                            }
                            isProcess = false;
                            isNoMoreUser = true;
                            return;
                        } else {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                UserData userdata = new UserData(jsonObject);
                                mUserList.add(userdata);
                            }
                            if (response.length() == 0) {
                                mQuery = null;
                            }
                        }
                    } catch (JSONException e) {
                        e.getStackTrace();
                    } finally {
                        // The page size doubles after each response, so the calls go from 0 with
                        // 12, then from 12 with 24, then from 36 with 48.
                        mFrom = mFrom + mCount;
                        mCount = mCount + mCount;
                        isProcess = false;
                        setFooterLoading(false);
                        listUserAdapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isProcess = false;
                    if (noUsersListener != null && mUserList.size() == 0) {
                        noUsersListener.onNoResult();
                    }
                    setFooterLoading(false);
                    listUserAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Returns to the state before the first fetch, so the next get call starts again at offset 0
     * with a page size of 12.
     */
    public void resetList() {
        mFrom = 0;
        mCount = 12;
        isProcess = false;
        isNoMoreUser = false;
        isNoUser = false;
        mUserList.clear();
        listUserAdapter.notifyDataSetChanged();
    }

    public UserListAdapter getListAdapter() {
        return listUserAdapter;
    }

    /**
     * Returns the live list that the adapter shows, not a copy.
     */
    public ArrayList<UserData> getUserList() {
        return mUserList;
    }

    /**
     * Does nothing until both mListView and the footer are set; each request attaches the footer
     * when it starts and detaches it in its callback.
     */
    public void setFooterLoading(boolean isLoading) {
        if (mListView != null && mFooterLoading != null) {
            if (isLoading) {
                mFooterLoading.setVisibility(View.VISIBLE);
                mListView.addFooterView(mFooterLoading);
            } else {
                mFooterLoading.setVisibility(View.GONE);
                mListView.removeFooterView(mFooterLoading);
            }
        }
    }

    public void setNoUsersListener(NoUsersListener listener) {
        noUsersListener = listener;
    }

    /**
     * Called when a request finishes with no users loaded, whether from an empty first page or an
     * error.
     */
    public interface NoUsersListener {
        void onNoResult();
    }
}
