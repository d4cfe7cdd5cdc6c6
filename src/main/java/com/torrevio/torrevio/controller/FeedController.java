/*
 * Drives paging for a hashtag screen. load asks Network for the next COUNT records in the tag,
 * appends them to items and advances the offset. done then stops the refresh spinner, hides the
 * footer, refreshes the adapter and reports whether items is empty. The screen must set filters,
 * loadingFooter, refreshLayout and adapter before calling load or reset. reset starts a fresh
 * list, and the generation counter makes replies to requests sent before the reset be ignored.
 * loading blocks a second request while one is out, and noMore stops paging after a short page.
 */
package com.torrevio.torrevio.controller;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Pages one hashtag's feed into items for the hashtag screen, in sortOrder ("hot" or "new"). Of
 * the filters ("article", "record", "concert") only records carry hashtags here, so without
 * "record" the feed is empty.
 */
public class FeedController {

    private static final String TAG = Logger.makeLogTag(FeedController.class);
    /**
     * Page size; a reply with fewer items than this is taken as the last page.
     */
    private static final int COUNT = 15;

    public interface OnNoFeedListener {
        void onNoFeedChanged(boolean noFeed);
    }

    public ArrayList<String> filters;
    public String sortOrder = "hot";
    public final ArrayList<RecordData> items = new ArrayList<>();
    public View loadingFooter;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;

    private OnNoFeedListener onNoFeedListener;
    private int from = 0;
    private boolean loading = false;
    private boolean noMore = false;
    /** Counts resets, so that a page asked for before a reset is dropped when it arrives. */
    private int generation = 0;

    public void setOnNoFeedListener(OnNoFeedListener listener) {
        onNoFeedListener = listener;
    }

    public void reset() {
        generation++;
        items.clear();
        from = 0;
        loading = false;
        noMore = false;
        adapter.notifyDataSetChanged();
    }

    /** Loads the next page of the hashtag's feed; the user id and flag are not needed for that. */
    public void load(String hashTag, String userId, boolean flag) {
        // A request is already in flight, or there are no more pages, so only the footer is
        // hidden.
        if (loading || noMore) {
            loadingFooter.setVisibility(View.GONE);
            return;
        }
        // Without the record filter no request is made, and done reports the list as it stands.
        if (!filters.contains("record")) {
            done();
            return;
        }
        loading = true;
        // Captured so the callbacks can tell whether a reset happened while the request was out.
        final int asked = generation;
        Network.resetRecordListQuery();
        Network.fromRecord = from;
        Network.countRecord = COUNT;
        Network.sortRecord = sortOrder;
        Network.getRecordListInTag(hashTag, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (asked != generation) {
                    return;
                }
                try {
                    for (int i = 0; i < response.length(); i++) {
                        // Each item wraps its record under the "record" key.
                        items.add(new RecordData(response.getJSONObject(i).getJSONObject("record")));
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, e);
                }
                from += COUNT;
                noMore = response.length() < COUNT;
                loading = false;
                done();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure for an old generation is dropped too. Otherwise loading is cleared, so
                // the next load retries the same offset.
                if (asked == generation) {
                    loading = false;
                    done();
                }
            }
        });
    }

    private void done() {
        refreshLayout.setRefreshing(false);
        loadingFooter.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        if (onNoFeedListener != null) {
            onNoFeedListener.onNoFeedChanged(items.isEmpty());
        }
    }
}
