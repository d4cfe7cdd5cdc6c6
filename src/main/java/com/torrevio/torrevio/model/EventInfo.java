/*
 * Builds an event from one server JSON object. "_id" and "title" are required and throw
 * JSONException when absent. Description, comment count and tags fall back to the optString and
 * optInt defaults or an empty list.
 */
package com.torrevio.torrevio.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event the service posts: title, tags, an HTML description and its comment count.
 */
public class EventInfo {

    public String id;
    public String title;
    public List<String> tags = new ArrayList<>();
    public String description;
    public int commentCount;

    public EventInfo(JSONObject json) throws JSONException {
        id = json.getString("_id");
        title = json.getString("title");
        description = json.optString("description");
        commentCount = json.optInt("commentCount");
        JSONArray tagArray = json.optJSONArray("tags");
        // A missing or non-array "tags" value leaves the list empty.
        for (int i = 0; tagArray != null && i < tagArray.length(); i++) {
            tags.add(tagArray.getString(i));
        }
    }

    /** The event's path on the share site. */
    public String getSharePath() {
        return "event/" + id;
    }
}
