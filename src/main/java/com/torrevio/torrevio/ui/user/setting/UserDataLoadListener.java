/*
 * Applies a JSON user-data reply to ProfileEditActivity: the parsed data becomes the shared
 * AuthUserData.userData, the name, id name and description views are refreshed, and the screen
 * closes. On a JSONException it instead clears the activity's directlyUpload and processingUpload
 * flags, logs the error and shows a failure toast, leaving the screen open.
 */
package com.torrevio.torrevio.ui.user.setting;

import android.widget.Toast;

import com.android.volley.Response;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.SingleToast;

import org.json.JSONException;
import org.json.JSONObject;

class UserDataLoadListener implements Response.Listener<JSONObject> {
        final ProfileEditActivity activity;

        UserDataLoadListener(ProfileEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {

            // If the UserData constructor throws, the assignment never happens, so
            // AuthUserData.userData keeps its previous value and no view is changed.
            try {
                // The response replaces the shared AuthUserData.userData before the text fields
                // are refreshed from it. On success, a toast is shown and the screen closes.
                AuthUserData.userData = new UserData(response);
                activity.mUserName.setText(AuthUserData.userData.name);
                activity.mUserId.setText(AuthUserData.userData.idname);
                activity.mDescription.setText(AuthUserData.userData.description);
                // 설정 업데이트 성공하였습니다.
                SingleToast.show(activity, activity.getString(R.string.alert_setting_profile_success), Toast.LENGTH_SHORT);
                activity.finish();
            } catch (JSONException e) {
                System.out.println("TETETE2");
                e.getStackTrace();
                // With directlyUpload false, an image upload that finishes later no longer sends
                // the text settings through uploadUserSetting.
                activity.directlyUpload = false;
                activity.processingUpload = false;
                // 설정 업데이트 실패하였습니다.
                Logger.error("ProfileEditActivity Upload Error - ", e);
                SingleToast.show(activity, activity.getString(R.string.alert_setting_profile_fail), Toast.LENGTH_SHORT);
            }
        }
    }
