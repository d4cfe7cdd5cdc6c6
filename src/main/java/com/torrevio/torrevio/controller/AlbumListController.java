/*
 * Loads albums page by page from the server into one list shown by an AlbumListAdapter, and can
 * start playback of an album's records. init must run first because it creates the adapter;
 * getList or getRecommendList then request the next page at offset mFrom, append each parsed
 * AlbumData, advance the offset and refresh the adapter. isProcess blocks overlapping requests,
 * while isNoAlbum and isNoMoreAlbum stop further paging until resetList clears them. The adapter
 * is also published in a static field so it can be refreshed from elsewhere.
 */
package com.torrevio.torrevio.controller;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.model.AlbumData;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.album.AlbumListAdapter;
import com.torrevio.torrevio.ui.widget.GridViewHF;
import com.torrevio.torrevio.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListController {

    private final String TAG = "AlbumListController";

    private AlbumListAdapter listAlbumAdapter;

    private Activity mActivity;
    private Fragment mFragment;

    public LinearLayout mFooterLoading;
    public ImageView mFooterLoadingIcon;
    /**
     * Offset of the next page, counted in albums actually parsed, not in pages; e.g. two pages of
     * 12 leave it at 24.
     */
    private int mFrom = 0;

    /**
     * Shared list the pages are appended to; getAlbum and setRecordListInAlbum index into it by
     * adapter position.
     */
    private ArrayList<AlbumData> mAlbumList = new ArrayList<>();
    /**
     * Set while a page request is in flight so a second scroll or refresh does not fetch the same
     * offset twice.
     */
    public boolean isProcess = false;
    /**
     * Once set by an empty first page, further requests return at once until resetList clears it.
     */
    public boolean isNoAlbum = false;
    public boolean isNoMoreAlbum = false;

    /**
     * Last adapter that received a page, reachable without a controller instance through
     * refreshGlobalAlbumListAdapter.
     */
    public static AlbumListAdapter globalListAlbumAdapter;

    public UserData mUser;

    public SwipeRefreshLayout mSwipeRefreshLayout;

    private NoAlbumsListener noAlbumsListener;

    public boolean isLikeProcess;

    public GridViewHF mListView;

    /**
     * Must be called before any loading, since the response handlers call notifyDataSetChanged on
     * the adapter created here.
     */
    public void init(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;

        listAlbumAdapter = new AlbumListAdapter(mActivity, this);
    }

    public void setFooter(LinearLayout mFooterLoading) {
        this.mFooterLoading = mFooterLoading;
        this.mFooterLoadingIcon = (ImageView) this.mFooterLoading.findViewById(R.id.loading_icon);
        // The spinner animation starts here but the footer is hidden; setFooterLoading only
        // restarts the animation.
        this.mFooterLoadingIcon.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate360));
        this.mFooterLoading.setVisibility(View.GONE);
    }

    /**
     * Replaces the list reference, so later pages are appended to the caller's list and resetList
     * clears it.
     */
    public void setAlbumList(ArrayList<AlbumData> albumDatas) {
        this.mAlbumList = albumDatas;
    }

    public void getList(String postBy, String recordID, int howmany) {

        // Any of the three flags makes the call a no-op, so a finished or busy list never issues a
        // request.
        if (isProcess || isNoMoreAlbum || isNoAlbum) {
            return;
        }

        // Offset 0 means a fresh first page, so anything left from an earlier load is dropped
        // before it arrives.
        if (mFrom == 0) {
            mAlbumList.clear();
        }

        isProcess = true;
        setFooterLoading(true);

        Network.getAlbumList(postBy, recordID, mFrom, howmany,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // An empty page ends paging; if nothing was loaded at all the list is
                            // marked empty and the listener is told.
                            if (response.length() < 1) {
                                if (mAlbumList.size() == 0) {
                                    isNoAlbum = true;
                                    if (noAlbumsListener != null) {
                                        noAlbumsListener.onNoResult();
                                    }
                                }
                                isProcess = false;
                                isNoMoreAlbum = true;

                                // The finally block below still runs after this return, so the
                                // footer and adapter are updated for an empty page too.
                                return;
                            }

                            for (int index = 0; index < response.length(); index++) {
                                JSONObject json = response.getJSONObject(index);

                                AlbumData album = new AlbumData(json);
                                mAlbumList.add(album);

                                // Incremented per parsed album, so if a bad entry throws midway
                                // the next request starts right after the last good one.
                                mFrom++;
                            }
                        } catch (JSONException e) {
                            e.getStackTrace();
                            Logger.debug(TAG, e.toString());
                        } finally {

                            // Runs after success, empty page and parse failure alike, so isProcess
                            // is always released and the list redrawn.
                            isProcess = false;
                            setFooterLoading(false);

                            listAlbumAdapter.notifyDataSetChanged();
                            setGlobalAlbumListAdapter(listAlbumAdapter);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No end-of-list flag is set on a network error, so the next getList
                        // retries the same offset.
                        isProcess = false;
                        setFooterLoading(false);
                        // The listener is told only when nothing was ever loaded; a failed later
                        // page leaves the shown albums as they are.
                        if (noAlbumsListener != null) {
                            if (mAlbumList.size() == 0) {
                                noAlbumsListener.onNoResult();
                            }
                        }
                    }
                });
    }

    /**
     * Same paging as getList, but always requests 12 albums posted by "TorreVio". It drives the
     * swipe-refresh indicator instead of the no-albums listener.
     */
    public void getRecommendList() {
        if (isProcess || isNoMoreAlbum || isNoAlbum) {
            return;
        }

        if (mFrom == 0) {
            mAlbumList.clear();
        }

        isProcess = true;
        setFooterLoading(true);

        ArrayList<AlbumData> albumDatasList = new ArrayList<>();

        // Recommended albums are the ones posted by the service's own account
        final String postBy = "TorreVio";
        final int howmany = 12;

        Network.getAlbumList(postBy, null, mFrom, howmany,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Stopped first so the swipe spinner ends for every successful response,
                        // whatever its content.
                        setRefresh(false);

                        try {
                            // Unlike getList, an empty page here does not call the no-albums
                            // listener or notify the adapter.
                            if (response.length() < 1) {
                                if (mAlbumList.size() == 0) {
                                    isNoAlbum = true;
                                }
                                isProcess = false;
                                isNoMoreAlbum = true;
                            } else {
                                for (int index = 0; index < response.length(); index++) {
                                    JSONObject json = response.getJSONObject(index);

                                    AlbumData album = new AlbumData(json);
                                    mAlbumList.add(album);

                                    mFrom++;
                                }
                                isProcess = false;
                                setFooterLoading(false);

                                listAlbumAdapter.notifyDataSetChanged();
                                setGlobalAlbumListAdapter(listAlbumAdapter);
                            }

                        } catch (JSONException e) {
                            e.getStackTrace();
                            Logger.debug(TAG, e.toString());
                            // the albums added before the bad entry are shown, and paging goes on
                            isProcess = false;
                            listAlbumAdapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the spinner and the busy flag are reset, so a later call retries
                        // the same page.
                        setRefresh(false);
                        isProcess = false;
                    }
                });
    }

    /**
     * Fetches the records of the album at position, stores them on that AlbumData, and when isPlay
     * is set plays them from the first.
     */
    public void setRecordListInAlbum(final int position, final boolean isPlay) {
        // getRecordList takes no album argument; the album ID is placed in the static
        // Network.albumIDRecord before the request is made.
        Network.albumIDRecord = mAlbumList.get(position).albumID;

        Network.getRecordList(
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {

                            ArrayList<RecordData> recordList = new ArrayList<>();

                            for (int i = 0; i < response.length(); i++) {
                                JSONObject json = response.getJSONObject(i);
                                RecordData recordData = new RecordData(json);

                                recordList.add(recordData);
                            }

                            // Stored only once every entry parsed; on a JSON error the album keeps
                            // whatever record list it had before.
                            getAlbum(position).setRecordList(recordList);
                        } catch (JSONException e) {
                            e.getStackTrace();
                            Logger.debug(TAG, "error: " + e);
                        } finally {
                            // In finally so the play or alert decision is made even after a parse
                            // error, using the album's current record list.
                            if (isPlay) {
                                if (getAlbum(position).getRecordList().size() > 0) {
                                    TorreVioApplication.playerService.setPlayList(getAlbum(position).getRecordList());
                                    // Playback always starts at index 0 of the new playlist.
                                    TorreVioApplication.playerService.playRecordByPosInPlayList(0);
                                } else {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.alert_album_no_album), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A failed request neither plays nor alerts.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    /**
     * Clears the offset and all three flags, the only way to page again after a list was marked
     * empty or finished.
     */
    public void resetList() {
        mFrom = 0;
        isProcess = false;
        isNoMoreAlbum = false;
        isNoAlbum = false;

        mAlbumList.clear();
        listAlbumAdapter.notifyDataSetChanged();
    }

    public AlbumListAdapter getListAdapter() {
        return listAlbumAdapter;
    }

    public ArrayList<AlbumData> getAlbumList() {
        return mAlbumList;
    }

    public AlbumData getAlbum(int albumPosition) {
        return mAlbumList.get(albumPosition);
    }

    /**
     * Only a true value does anything, restarting the spinner on the footer's icon; false and a
     * missing footer are ignored.
     */
    public void setFooterLoading(boolean flag) {
        if (mFooterLoading != null) {
            if (flag) {
                ImageView mFooterLoadingIcon = (ImageView) mFooterLoading.findViewById(R.id.loading_icon);
                mFooterLoadingIcon.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate360));
            }
        }
    }


    /**
     * Static, so it holds the adapter of whichever controller loaded a page last.
     */
    public static void setGlobalAlbumListAdapter(AlbumListAdapter albumListAdapter) {
        globalListAlbumAdapter = albumListAdapter;
    }

    /**
     * Notifies the adapter last stored by setGlobalAlbumListAdapter rather than the one passed in.
     */
    public static void refreshGlobalAlbumListAdapter(AlbumListAdapter albumListAdapter) {
        globalListAlbumAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing until mSwipeRefreshLayout is assigned.
     */
    public void setRefresh(boolean flag) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(flag);
        }
    }

    public void setNoAlbumsListener(NoAlbumsListener listener) {
        noAlbumsListener = listener;
    }

    /**
     * Called from getList when the album list is still empty after an empty page or a network
     * error.
     */
    public interface NoAlbumsListener {
        void onNoResult();
    }

}
