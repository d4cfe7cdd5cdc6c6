/*
 * Receives the Volley error callback of the settings request that saves a new profile image URL,
 * keeping the ProfileImageUploadListener that made it.
 */
package com.torrevio.torrevio.ui.user.setting;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ProfileImageSettingErrorListener implements Response.ErrorListener {
    final ProfileImageUploadListener uploadListener;
    ProfileImageSettingErrorListener(ProfileImageUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
