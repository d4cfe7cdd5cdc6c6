/*
 * Receives the JSON success callback of the settings request that stores a new cover image URL,
 * keeping the CoverImageUploadListener that made it.
 */
package com.torrevio.torrevio.ui.user.setting;

import com.android.volley.Response;

import org.json.JSONObject;

class CoverImageSettingResponseListener implements Response.Listener<JSONObject> {
    final CoverImageUploadListener uploadListener;
    CoverImageSettingResponseListener(CoverImageUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    @Override
    public void onResponse(JSONObject response) {

    }
}
