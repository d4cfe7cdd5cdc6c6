/*
 * Receives the JSON success callback of the settings request that stores a new profile image URL,
 * keeping the ProfileImageUploadListener that made it.
 */
package com.torrevio.torrevio.ui.user.setting;

import com.android.volley.Response;

import org.json.JSONObject;

class ProfileImageSettingResponseListener implements Response.Listener<JSONObject> {
    final ProfileImageUploadListener uploadListener;

    ProfileImageSettingResponseListener(ProfileImageUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    @Override
    public void onResponse(JSONObject response) {

    }
}
