/*
 * Process-wide login state held in static fields: the current UserData, where null means logged
 * out, and four notification setting flags that start as true. The user is saved to and restored
 * from the application's ComplexPreferences under the key authUserData. removeData clears that
 * stored copy along with the stored login ID, password and Facebook token.
 */
package com.torrevio.torrevio.model;

import android.app.Activity;
import android.app.Application;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.lib.ComplexPreferences;
import com.torrevio.torrevio.lib.SharedPreference;
import com.torrevio.torrevio.network.Network;

import org.json.JSONObject;

public class AuthUserData {
    public static UserData userData = null;

    public static boolean settingNotiLike = true;
    public static boolean settingNotiComment = true;
    public static boolean settingNotiMention = true;
    public static boolean settingNotiFan = true;


    public static void refresh(UserData data) {
        userData = data;
    }

    /**
     * Saving is skipped when the application returns no ComplexPreferences.
     */
    public static void savePreferenceData(Application mApplication) {
        ComplexPreferences complexPreferences = ((TorreVioApplication) mApplication).getComplexPreference();
        if (complexPreferences != null) {
            complexPreferences.putObject("authUserData", userData);
            complexPreferences.commit();
        }
    }

    /**
     * Overwrites the in-memory user with the stored copy. The Application must be a
     * TorreVioApplication.
     */
    public static void getPreferenceData(Application mApplication) {
        ComplexPreferences complexPreferences = ((TorreVioApplication) mApplication).getComplexPreference();
        userData = complexPreferences.getObject("authUserData", UserData.class);

    }

    /**
     * Clears stored data only; the static userData is left as it is, so isLoggedIn keeps its value
     * until userData is reset.
     */
    public static void removeData(Activity mActivity){
        SharedPreference.putSharedPreference(mActivity, "loginID", null);
        SharedPreference.putSharedPreference(mActivity, "loginPassword", null);
        SharedPreference.putSharedPreference(mActivity, "facebookToken", null);

        ComplexPreferences complexPreferences = ((TorreVioApplication) mActivity.getApplication()).getComplexPreference();
        complexPreferences.putObject("authUserData", null);
        complexPreferences.commit();
    }

    /**
     * The local count is zeroed before the request and is not restored if the request fails. When
     * the count is already 0 or below, no request is sent. userData must be non-null.
     */
    public static void setNotificationCount2Zero() {
        if (userData.totalNotification > 0) {
            userData.totalNotification = 0;
            Network.setNotificationCount2Zero(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }


    /**
     * Logged in means there is a user object and its userID is non-null.
     */
    public static boolean isLoggedIn() {
        if (userData != null && userData.userID != null) {
            return true;
        }
        else {
            return false;
        }
    }
}
