/*
 * Keeps a process-wide cache of events keyed by id, and gives one event screen helpers for its
 * views. load asks the server for events and stores each parsed one in the static map; a later
 * event with the same id replaces the earlier one. It then always passes the raw response to the
 * caller's listener. The view fields are public and set by the screen, and setActivity must be
 * called before createTagView, which needs the activity to inflate views and start searches.
 */
package com.torrevio.torrevio.controller;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.EventInfo;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.SearchActivity;
import com.torrevio.torrevio.ui.mainpage.MainEventActivity;
import com.torrevio.torrevio.ui.mainpage.adapter.CommentAdapter;
import com.torrevio.torrevio.util.Logger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the events by id, as loaded from the server, and the views of one event page.
 */
public class EventPageController {

    private static final String TAG = Logger.makeLogTag(EventPageController.class);

    /**
     * Static, so events stay across screens; load adds and replaces entries but never removes
     * them.
     */
    public static final HashMap<String, EventInfo> events = new HashMap<>();

    public SwipeRefreshLayout swipeLayout;
    public ViewGroup flowContainer;
    public RecyclerView recyclerView;
    public CommentAdapter adapter;
    private MainEventActivity activity;

    /** Loads the posted events into events, then tells listener. */
    public static void load(final Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        Network.getEvents(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // A JSONException stops the loop at the bad item; events before it stay
                    // stored.
                    for (int i = 0; i < response.length(); i++) {
                        EventInfo event = new EventInfo(response.getJSONObject(i));
                        events.put(event.id, event);
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, e);
                }
                // Called after the catch, so the listener hears of every response that arrived,
                // fully parsed or not.
                listener.onResponse(response);
            }
        }, errorListener);
    }

    public void setActivity(MainEventActivity activity) {
        this.activity = activity;
    }

    public void setRefreshing(boolean refreshing) {
        swipeLayout.setRefreshing(refreshing);
    }

    /** A tag of the event; tapping it searches for the tag. */
    public View createTagView(final String tag, int index) {
        // Inflated with flowContainer as parent for its layout params but not attached, so the
        // caller must add it.
        View tagLayout = LayoutInflater.from(activity).inflate(R.layout.flowlayout_child_view, flowContainer, false);
        ((TextView) tagLayout.findViewById(R.id.favorite_txt)).setText("#" + tag);
        tagLayout.findViewById(R.id.favorite_new_img).setVisibility(View.GONE);
        tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens search with the bare tag as the "query" extra; the "#" is only shown on
                // screen.
                activity.startActivity(new Intent(activity, SearchActivity.class).putExtra("query", tag));
            }
        });
        return tagLayout;
    }
}
