package com.torrevio.torrevio.ui.user;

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
        // The response string is the new image URL. It is shown, stored in the shared user data,
        // and sent as the profile setting alone, with the other fields null.
        activity.mIsProfileImageUploading = false;
        activity.mIvProfileImage.setImageUrl(response, ImageCacheManager.getInstance().getImageLoader());
        AuthUserData.userData.profile = response;
        Network.uploadUserSetting(activity.mUserId, null, null, null, response, null, new ProfileImageSettingResponseListener(this), new ProfileImageSettingErrorListener(this));
        // If save was pressed while this upload ran and mIsAllUserDataLoaded is still false, the
        // text settings are sent now.
        if (activity.mIsSaveRequested && !activity.mIsAllUserDataLoaded)
            activity.uploadUserSetting(activity.mUserId, activity.mNickname, activity.mAccount, activity.mIntroduction);
    }
}
