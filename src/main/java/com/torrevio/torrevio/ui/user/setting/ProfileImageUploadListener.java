/*
 * Handles a successful profile upload whose response string is the new image URL. It clears the
 * profile flag, shows the image, stores the URL on the shared user data, and sends a settings
 * request that sets only the profile image.
 */
package com.torrevio.torrevio.ui.user.setting;

import com.android.volley.Response;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;

class ProfileImageUploadListener implements Response.Listener<String> {
    final ProfileEditActivity activity;

    ProfileImageUploadListener(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        activity.processingProfileUpload = false;
        activity.mProfileImage.setImageUrl(response, ImageCacheManager.getInstance().getImageLoader());
        AuthUserData.userData.profile = response;
        Network.uploadUserSetting(activity.mId, null, null, null, response, null, new ProfileImageSettingResponseListener(this), new ProfileImageSettingErrorListener(this));
        // A full save of name, ID name and description runs only when a direct save was requested
        // and none is running yet.
        if (activity.directlyUpload && !activity.processingUpload)
            activity.uploadUserSetting(activity.mId, activity.mName, activity.mIdName, activity.mUserDescription);
    }
}
