/*
 * Handles a failed cover image upload by clearing the activity's processingCoverUpload flag, so
 * the activity no longer treats a cover upload as running.
 */
package com.torrevio.torrevio.ui.user.setting;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class CoverImageUploadErrorListener implements Response.ErrorListener {
    final ProfileEditActivity activity;

    CoverImageUploadErrorListener(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.processingCoverUpload = false;
    }
}
