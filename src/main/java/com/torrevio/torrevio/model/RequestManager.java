/*
 * Keeps one static Volley RequestQueue for the app. init must run before any getRequestQueue call,
 * which throws IllegalStateException otherwise. Calling init again replaces the queue.
 */
package com.torrevio.torrevio.model;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.List;

/**
 * Holds the app's one Volley request queue.
 */
public class RequestManager {

    private static RequestQueue mRequestQueue;

    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        }
        return mRequestQueue;
    }

    /** Cancels every queued request tagged with one of the given tags. */
    public static void cancelRequestQueue(List<?> tags) {
        // Each tag is cancelled separately, since cancelAll matches requests by one tag.
        for (Object tag : tags) {
            getRequestQueue().cancelAll(tag);
        }
    }
}
