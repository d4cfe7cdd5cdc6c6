/*
 * Holds an editable copy of the logged-in user's profile and uploads it. The constructor copies
 * fields from AuthUserData.userData, so that must be set first. The UI edits the public fields and
 * calls upload, which validates them, sends them and replaces AuthUserData.userData with the
 * server's reply. profileUpload and coverUpload first upload an image file, store the returned URL
 * and then call upload. The flags isProcessing and isImageProcessing make isValid reject a new
 * upload while a request is in flight.
 */
package com.torrevio.torrevio.controller.authentication;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.SingleToast;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingController {

    public String userID;
    public String name;
    public String idname;
    public String description;
    public String profileUrl;
    public String coverUrl;
    /**
     * True from the start of an image upload until its response or error; isValid refuses uploads
     * in the meantime.
     */
    private boolean isImageProcessing;
    /**
     * True while the profile text upload is pending.
     */
    private boolean isProcessing;
    private Activity mActivity;

    public SettingController(Activity activity) {
        mActivity = activity;
        isProcessing = false;
        isImageProcessing = false;
        userID = AuthUserData.userData.userID;
        name = AuthUserData.userData.name;
        idname = AuthUserData.userData.idname;
        description = AuthUserData.userData.description;
        profileUrl = AuthUserData.userData.profile;
        coverUrl = AuthUserData.userData.cover;
    }

    /**
     * When validation fails, nothing is sent beyond isValid's toast. Both flags are cleared on
     * success and on failure, so a later upload is allowed either way.
     */
    public void upload() {
        if (isValid()) {
            // 처리중 설정
            isProcessing = true;

            // 업로드
            Network.uploadUserSetting(userID, name, idname, description, null, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    isProcessing = false;
                    isImageProcessing = false;
                    try {
                        // The server's JSON replaces the shared user, so code that reads
                        // AuthUserData.userData afterwards sees the new profile.
                        AuthUserData.userData = new UserData(response);
                        SingleToast.show(mActivity, mActivity.getString(R.string.alert_setting_profile_success), Toast.LENGTH_SHORT);
                    } catch (JSONException e) {
                        e.getStackTrace();
                        Logger.error("ProfileEditActivity Upload Error - ", e);
                        SingleToast.show(mActivity, mActivity.getString(R.string.alert_setting_profile_fail), Toast.LENGTH_SHORT);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isProcessing = false;
                    isImageProcessing = false;
                    SingleToast.show(mActivity, mActivity.getString(R.string.alert_setting_profile_fail), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * The success response is the uploaded image's URL as a plain string.
     */
    public void profileUpload(String path) {
        isImageProcessing = true;
        Network.uploadUserProfile(path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                profileUrl = response;
                // The flag must be cleared before upload is called; otherwise isValid would reject
                // the upload as still processing.
                isImageProcessing = false;
                upload();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On an image failure upload is not called, so no profile text is sent.
                isImageProcessing = false;
                SingleToast.show(mActivity, mActivity.getString(R.string.alert_setting_profile_image_fail), Toast.LENGTH_SHORT);
            }
        });
    }

    public void coverUpload(String path) {
        isImageProcessing = true;
        Network.uploadUserCover(path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                coverUrl = response;
                isImageProcessing = false;
                upload();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isImageProcessing = false;
                SingleToast.show(mActivity, mActivity.getString(R.string.alert_setting_profile_image_fail), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Checks run in this order and stop at the first failure, showing one toast: a pending text
     * upload, a pending image upload, an empty name, then an empty idname. name and idname must be
     * non-null, because a null one throws instead.
     */
    public boolean isValid() {
        if (isProcessing) {
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_setting_profile_processing), Toast.LENGTH_SHORT);
            return false;
        }
        if (isImageProcessing) {
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_setting_profile_processing), Toast.LENGTH_SHORT);
            return false;
        }
        if (name.length() == 0) {
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_setting_profile_no_name), Toast.LENGTH_SHORT);
            return false;
        }
        if (idname.length() == 0) {
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_setting_profile_no_idname), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }
}
