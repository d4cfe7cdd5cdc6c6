/*
 * Handles a successful cover upload whose response string is the new image URL. It clears the
 * cover flag, shows the image, stores the URL on the shared user data, and sends a settings
 * request that sets only the cover.
 */
package com.torrevio.torrevio.ui.user.setting;

import com.android.volley.Response;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;

class CoverImageUploadListener implements Response.Listener<String> {
    final ProfileEditActivity activity;
    CoverImageUploadListener(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        activity.processingCoverUpload = false;
        activity.mCoverImage.setImageUrl(response, ImageCacheManager.getInstance().getImageLoader());
        AuthUserData.userData.cover = response;
        Network.uploadUserSetting(activity.mId, null, null, null, null, response, new CoverImageSettingResponseListener(this), new CoverImageSettingErrorListener(this));
        // A full save of name, ID name and description runs only when a direct save was requested
        // and none is running yet.
        if (activity.directlyUpload && !activity.processingUpload)
            activity.uploadUserSetting(activity.mId, activity.mName, activity.mIdName, activity.mUserDescription);
    }
}
