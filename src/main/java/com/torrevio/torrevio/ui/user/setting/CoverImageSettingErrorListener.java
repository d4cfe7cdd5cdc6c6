/*
 * Receives the Volley error callback of the settings request that saves a new cover image URL,
 * keeping the CoverImageUploadListener that made it.
 */
package com.torrevio.torrevio.ui.user.setting;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class CoverImageSettingErrorListener implements Response.ErrorListener {
    final CoverImageUploadListener uploadListener;
    CoverImageSettingErrorListener(CoverImageUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
