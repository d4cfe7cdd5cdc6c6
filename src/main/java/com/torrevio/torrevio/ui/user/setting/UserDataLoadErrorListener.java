/*
 * Handles a failed user data load by clearing directlyUpload and processingUpload. With
 * directlyUpload false, a later successful image upload does not start a full settings save.
 */
package com.torrevio.torrevio.ui.user.setting;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class UserDataLoadErrorListener implements Response.ErrorListener {
    final ProfileEditActivity activity;

    UserDataLoadErrorListener(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        System.out.println("TETETE3");
        activity.directlyUpload = false;
        activity.processingUpload = false;
    }
}
