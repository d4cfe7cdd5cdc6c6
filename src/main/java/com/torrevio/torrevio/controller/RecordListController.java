/*
 * Loads pages of records from the server into an in-memory list that a RecordCardAdapter shows in
 * a grid. It serves five kinds of list: general (by genre, sort and user), liked records, search,
 * one album and one hashtag. Each loader writes its filters into static fields on Network and
 * fires an asynchronous request. On a response it appends the parsed RecordData to mRecordList,
 * indexes each recordID and notifies the adapter. The flags isProcess, isNoMoreRecord and
 * isNoRecord gate further calls, mFrom advances by mCount per response, and resetList starts over.
 */
package com.torrevio.torrevio.controller;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.AlbumData;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.hashtag.HashtagActivity;
import com.torrevio.torrevio.ui.record.RecordCardAdapter;
import com.torrevio.torrevio.ui.widget.GridViewHF;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordListController {

	private final String TAG = "RecordListController";

	/**
	 * Must be assigned by the caller before setFooter, which adds the footer view to it;
	 * setFooterLoading does nothing while it is null.
	 */
	public GridViewHF mListView;
	private RecordCardAdapter listRecordAdapter;
	private Activity mActivity;
	private Fragment mFragment;
	private int mGenre;
	private String mSort;

	/**
	 * Offset and page size sent with each request; mFrom grows by mCount after every response,
	 * e.g. 0, 12, 24 with the default page size of 12.
	 */
	private int mFrom = 0;
	private int mCount = 12;

	private String mAlbumID;
	private String mQuery;
	private String mUserIdName;

	private ArrayList<RecordData> mRecordList = new ArrayList<RecordData>();
	/**
	 * Maps each recordID to its position in mRecordList so indexRecordList can find a record
	 * without a scan; a repeated ID keeps the later position.
	 */
	private HashMap<String, Integer> mapRecordList = new HashMap<String, Integer>();

	/**
	 * Static, so it holds whichever adapter was set last across all controllers.
	 * refreshGlobalRecordListAdapter notifies only that one.
	 */
	public static RecordCardAdapter globalListRecordAdapter;

	/**
	 * Set while a request is in flight so repeated scroll or refresh calls do not start a second
	 * overlapping request.
	 */
	public boolean isProcess = false;
	/**
	 * isNoRecord means the first request came back empty; isNoMoreRecord means some request came
	 * back empty. Either one makes every loader return at once until resetList clears them.
	 */
	public boolean isNoRecord = false;
	public boolean isNoMoreRecord = false;

    public interface NoRecordsListener{
        void onNoResult();
    }

    /**
     * Notified when a list ends up with nothing to show; only the general, like and search loaders
     * call it.
     */
    private NoRecordsListener noRecordsListener;

	public SwipeRefreshLayout mSwipeRefreshLayout;
	public LinearLayout mFooterLoading;
	public ImageView mFooterLoadingIcon;

    public RecordListController(){

    }

    /**
     * Keeps only the album ID, which getAlbumRecordList sends as its filter.
     */
    public RecordListController(AlbumData albumData){
        mAlbumID = albumData.albumID;
    }

	public void setQuery(String query){
		mQuery = query;
	}

	/**
	 * Sets the genre, sort and user ID-name filters that getList sends.
	 */
	public void init(int genre, String sort, String idname){
		mGenre = genre;
		mSort = sort;
		mUserIdName = idname;
	}

	/**
	 * Creates the adapter bound to this controller; getList refuses to run until this has been
	 * called.
	 */
	public void init(Activity activity, Fragment fragment){
		mActivity = activity;
		mFragment = fragment;
		listRecordAdapter = new RecordCardAdapter(mActivity, this, mFragment);
		setGlobalRecordListAdapter(listRecordAdapter);
	}

	public void setSort(String sort){
		mSort = sort;
	}

	protected void setRecordAdapter(RecordCardAdapter recordAdapter){
		listRecordAdapter = recordAdapter;
	}


	/**
	 * Requests the next page of the general list. When mFrom is 0 the stored records are cleared
	 * first, so the first page replaces the list rather than extending it.
	 */
	public void getList() {
		// 초기화
		if (isProcess || isNoMoreRecord || isNoRecord || listRecordAdapter == null) {
			return;
		}

		if (mFrom == 0) {
			mRecordList.clear();
			mapRecordList.clear();
		}

		isProcess = true;
		setFooterLoading(true);

		// The request parameters live in static fields of Network shared by all controllers, so
		// they are written right before each request rather than kept between calls.
		Network.resetRecordListQuery();
		Network.fromRecord = mFrom;
		Network.countRecord = mCount;
		Network.genreRecord = mGenre;
		Network.sortRecord = mSort;
		Network.idnameRecord = mUserIdName;
		// Rebinding the static adapter here makes this list the one refreshGlobalRecordListAdapter
		// notifies.
		setGlobalRecordListAdapter(listRecordAdapter);
		Network.getRecordList(new Response.Listener<JSONArray>() {

			// 성공
			@Override
			public void onResponse(JSONArray response) {
				try {
					// An empty page ends paging; if nothing was loaded at all it also marks the
					// list as empty and tells the listener.
					if (response.length() < 1) {
						if (mRecordList.size() == 0) {
							isNoRecord = true;
                            if(noRecordsListener != null){
                                noRecordsListener.onNoResult();
                            }
						}
						isProcess = false;
						isNoMoreRecord = true;
						// The finally block still runs after this return, so mFrom still advances
						// and the footer and refresh spinner are hidden.
						return;
					}

					for (int i = 0; i < response.length(); i++) {
						JSONObject album = response.getJSONObject(i);
						RecordData recordData = new RecordData(album);
						mRecordList.add(recordData);
						// The stored index is the record's position just after the add, e.g. the
						// first record of the second 12-record page gets 12.
						mapRecordList.put(recordData.recordID, mRecordList.size() -1);

					}
					updateList();

				} catch (JSONException e) {
					e.getStackTrace();
					Logger.debug(TAG, e.toString());
				}
				finally {
					// Runs on success, on an empty page and on a JSON parse failure, so a page
					// that fails to parse is skipped rather than retried.
					mFrom += mCount;
					isProcess = false;
					setFooterLoading(false);
					setRefresh(false);
				}
			}
		}, new Response.ErrorListener() {

			// 실패
			@Override
			public void onErrorResponse(VolleyError error) {

				// 에러
				isProcess = false;
				setFooterLoading(false);
				setRefresh(false);
                // A failed request reports no results only when nothing is shown yet; mFrom is not
                // advanced here, so the next call asks for the same page again.
                if(noRecordsListener != null && mRecordList.size() == 0 ){
                    noRecordsListener.onNoResult();
                }
			}

		});
	}

	/**
	 * Same paging as getList, but sends the like flag instead of genre and sort, and leaves the
	 * swipe-refresh spinner alone.
	 */
	public void getLikeList() {
		// 초기화
		if (isProcess || isNoMoreRecord || isNoRecord) {
			return;
		}

		if (mFrom == 0) {
			mRecordList.clear();
			mapRecordList.clear();
		}

		isProcess = true;
		setFooterLoading(true);

		Network.resetRecordListQuery();
		Network.fromRecord = mFrom;
		Network.countRecord = mCount;
		Network.idnameRecord = mUserIdName;
		Network.likeRecord = true;

		Network.getRecordList(new Response.Listener<JSONArray>() {

			// 성공
			@Override
			public void onResponse(JSONArray response) {
				try {
					if (response.length() < 1) {
						if (mRecordList.size() == 0) {
							isNoRecord = true;
                            if(noRecordsListener != null){
                                noRecordsListener.onNoResult();
                            }
						}
						isProcess = false;
						isNoMoreRecord = true;
						return;
					}

					for (int i = 0; i < response.length(); i++) {
						JSONObject album = response.getJSONObject(i);
						RecordData recordData = new RecordData(album);
						mRecordList.add(recordData);
						mapRecordList.put(recordData.recordID, mRecordList.size() -1);
					}
					updateList();

				} catch (JSONException e) {
					e.getStackTrace();
				}
				finally {
					mFrom += mCount;
					isProcess = false;
					setFooterLoading(false);
				}
			}
		}, new Response.ErrorListener() {

			// 실패
			@Override
			public void onErrorResponse(VolleyError error) {

				// 에러
				isProcess = false;
				setFooterLoading(false);
                if(noRecordsListener != null && mRecordList.size() == 0 ){
                    noRecordsListener.onNoResult();
                }
			}

		});
	}

	/**
	 * Search paging; it returns at once while no query has been set through setQuery.
	 */
	public void getSearchList() {
		// 초기화
		if (isProcess || mQuery == null || isNoMoreRecord || isNoRecord) {
			return;
		}

		if (mFrom == 0) {
			mRecordList.clear();
			mapRecordList.clear();
		}

		isProcess = true;
		setFooterLoading(true);

		Network.resetRecordListQuery();
		Network.fromRecord = mFrom;
		Network.countRecord = mCount;
		Network.queryRecord = mQuery;
		Network.getSearchRecordList(new Response.Listener<JSONArray>() {

			// 성공
			@Override
			public void onResponse(JSONArray response) {
				try {
					if (response.length() < 1) {
						if (mRecordList.size() == 0) {
							isNoRecord = true;
                            if(noRecordsListener != null){
                                noRecordsListener.onNoResult();
                            }
						}
						isProcess = false;
						isNoMoreRecord = true;
						return;
					}

					for (int i = 0; i < response.length(); i++) {
						JSONObject album = response.getJSONObject(i);
						RecordData recordData = new RecordData(album);
						mRecordList.add(recordData);
						mapRecordList.put(recordData.recordID, mRecordList.size() -1);
					}
					updateList();

				} catch (JSONException e) {
					e.getStackTrace();
				}
				finally {
					mFrom += mCount;
					setFooterLoading(false);
					isProcess = false;
				}
			}
		}, new Response.ErrorListener() {

			// 실패
			@Override
			public void onErrorResponse(VolleyError error) {

				// 에러
				isProcess = false;
				setFooterLoading(false);
                if(noRecordsListener != null && mRecordList.size() == 0 ){
                    noRecordsListener.onNoResult();
                }
			}

		});
	}

	/**
	 * Loads the records of the album given to the constructor; unlike the general, like and search
	 * loaders it never notifies the no-records listener, even on an empty first page.
	 */
	public void getAlbumRecordList() {
		// 초기화
		if (isProcess || isNoMoreRecord || isNoRecord) {
			return;
		}

		if (mFrom == 0) {
			mRecordList.clear();
			mapRecordList.clear();
		}

		isProcess = true;
		setFooterLoading(true);

		Network.resetRecordListQuery();
		Network.fromRecord = mFrom;
		Network.countRecord = mCount;
		Network.albumIDRecord = mAlbumID;

		Network.getRecordList(new Response.Listener<JSONArray>() {

			// 성공
			@Override
			public void onResponse(JSONArray response) {
				try {
					if (response.length() < 1) {
						if (mRecordList.size() == 0) {
							isNoRecord = true;
						}
						isProcess = false;
						isNoMoreRecord = true;
						return;
					}

					for (int i = 0; i < response.length(); i++) {
						JSONObject record = response.getJSONObject(i);
						RecordData recordData = new RecordData(record);

						mRecordList.add(recordData);
						mapRecordList.put(recordData.recordID, mRecordList.size() -1);

					}
					updateList();

				} catch (JSONException e) {
					e.getStackTrace();
				}
				finally {
					mFrom += mCount;
					isProcess = false;
					setFooterLoading(false);

				}
			}
		}, new Response.ErrorListener() {

			// 실패
			@Override
			public void onErrorResponse(VolleyError error) {

				// 에러
				setFooterLoading(false);
				isProcess = false;
			}

		});
	}

	/**
	 * Loads records carrying the given hashtag, sending the sort but not genre or user filters.
	 */
	public void getRecordListInTag(String tag) {

		if(isProcess || isNoMoreRecord || isNoRecord){
			return;
		}

		if (mFrom == 0) {
			mRecordList.clear();
			mapRecordList.clear();
		}
		isProcess = true;
		setFooterLoading(true);

		Network.resetRecordListQuery();
		Network.fromRecord = mFrom;
		Network.countRecord = mCount;
		Network.sortRecord = mSort;
		Network.getRecordListInTag(tag, new Response.Listener<JSONArray>() {

			// 성공
			@Override
			public void onResponse(JSONArray response) {
				try {
					if(response.length() < 1){
						if (mRecordList.size() == 0) {
							isNoRecord = true;
						}
						isProcess = false;
						isNoMoreRecord = true;
						return;
					}

					for (int i = 0; i < response.length(); i++) {
						// Each element of the tag response wraps the record under a "record" key,
						// unlike the other list responses.
						JSONObject record = response.getJSONObject(i).getJSONObject("record");
						RecordData recordData = new RecordData(record);

						mRecordList.add(recordData);
						mapRecordList.put(recordData.recordID, mRecordList.size() -1);

					}
					updateList();

				} catch (JSONException e) {
					e.getStackTrace();
				}
				finally {
					mFrom += mCount;
					isProcess = false;
					setFooterLoading(false);
					setRefresh(false);

					// On the hashtag screen the cover shows the first record's image, but only
					// while the cover has no URL yet, so later pages do not replace it.
					if(mActivity instanceof HashtagActivity){
						if(mRecordList.size() > 0 && ((HashtagActivity) mActivity).mImgCover.getImageURL() == null){
							String encodedImage = Network.getBaseUrlWithSuffix(Utils.encodeUrl(mRecordList.get(0).image));
							((HashtagActivity) mActivity).mImgCover.setImageUrl(encodedImage, ImageCacheManager.getInstance()
									.getImageLoader());
						}
					}
				}

			}
		}, new Response.ErrorListener() {

			// 실패
			@Override
			public void onErrorResponse(VolleyError error) {
				setFooterLoading(false);
				setRefresh(false);
				isProcess = false;
			}

		});

	}

	/**
	 * Also clears isProcess and rebinds the static adapter to this list; does nothing before
	 * init(Activity, Fragment).
	 */
	public void updateList() {
		if (listRecordAdapter != null) {
			isProcess = false;
			listRecordAdapter.notifyDataSetChanged();
			setGlobalRecordListAdapter(listRecordAdapter);
		}
	}

	/**
	 * Returns the controller to its first-page state with a page size of 12, so the next loader
	 * call clears and reloads from offset 0. Needs the adapter from init(Activity, Fragment).
	 */
	public void resetList() {
		mFrom = 0;
		mCount = 12;
		isProcess = false;
		isNoMoreRecord = false;
		isNoRecord = false;
		mRecordList.clear();
		mapRecordList.clear();
		listRecordAdapter.notifyDataSetChanged();

	}

	public RecordCardAdapter getListAdapter(){
		return listRecordAdapter;
	}

	public ArrayList<RecordData> getRecordList(){
		return mRecordList;
	}

    public void setRecordList(int index, RecordData recordData){
        mRecordList.set(index, recordData);
    }

    /**
     * Unboxes the map value, so an ID that is not in the loaded list throws a
     * NullPointerException.
     */
    public int indexRecordList(String recordID){
        return mapRecordList.get(recordID);
    }

	public void setRefresh(boolean isRefresh){
		if(mSwipeRefreshLayout != null)
			mSwipeRefreshLayout.setRefreshing(isRefresh);
	}

	/**
	 * Shows or hides the loading footer; both the list view and the footer must be set, otherwise
	 * nothing happens.
	 */
	public void setFooterLoading(boolean isShow){
		if(mListView == null || mFooterLoading == null)
			return;

		if(isShow){
			mFooterLoading.setVisibility(View.VISIBLE);
		}
		else
			mFooterLoading.setVisibility(View.GONE);
	}
	/**
	 * Needs mListView and mActivity set first: the footer is added to the list view, and the spin
	 * animation is loaded with the activity as context.
	 */
	public void setFooter(LinearLayout ftLoading){
		mFooterLoading = ftLoading;

		mFooterLoadingIcon = (ImageView) ftLoading.findViewById(R.id.loading_icon);
		if(mFooterLoading != null && mFooterLoadingIcon != null){
			mFooterLoadingIcon.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate360));
			mListView.addFooterView(mFooterLoading);
		}
	}

	public static void setGlobalRecordListAdapter(RecordCardAdapter adapter){
		globalListRecordAdapter = adapter;
	}

	/**
	 * Throws a NullPointerException if no adapter has been set yet.
	 */
	public static void refreshGlobalRecordListAdapter(RecordData recordData){
		globalListRecordAdapter.notifyDataSetChanged();
	}

    public void setNoRecordsListener(NoRecordsListener listener){
        noRecordsListener = listener;
    }

}
