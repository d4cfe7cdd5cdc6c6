/*
 * Runs email and password sign-in and password-reset requests for an Activity, with toast
 * feedback. emailLogin is the interactive path with input and busy checks, while emailLoginCheck
 * signs in with given credentials and skips those checks and the toasts. On success both set
 * AuthUserData.userData, store the email and password in shared preferences, persist the auth
 * data, open MainActivity and finish the current activity; every failure goes through signInFail.
 * isProcessing blocks a second emailLogin or findPassword while one is in flight.
 */
package com.torrevio.torrevio.controller.authentication;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.lib.SharedPreference;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.MainActivity;
import com.torrevio.torrevio.ui.login.LoginSelectActivity;
import com.torrevio.torrevio.util.SingleToast;
import com.torrevio.torrevio.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailLoginController {
    // 현재 액티비티
    public Activity mActivity;
    public boolean isProcessing = false;

    private String email;
    private String password;

    public EmailLoginController(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Checks run in order: connectivity, empty fields, busy flag. Arguments must be non-null
     * because equals is called on them.
     */
    public void emailLogin(String email, String password) {
        this.email = email;
        this.password = password;
        // 네트워크 연결 확인
        if (!Utils.isOnline(mActivity)) {
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_network_err), Toast.LENGTH_LONG);
            return;
        } else if (email.equals("") || password.equals("")) {
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_login_no_email_or_password), Toast.LENGTH_LONG);
        } else if (isProcessing) {
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_please_wait_until_processing_done), Toast.LENGTH_LONG);
        } else {
            isProcessing = true;
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_login_processing), Toast.LENGTH_LONG);
            Network.login(email, password, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Cleared first so the flag is reset even if parsing below fails.
                        isProcessing = false;
                        // The response must hold a user object; if it does not, the JSONException
                        // path reports a generic login failure.
                        JSONObject jsonObject = response.getJSONObject("user");
                        AuthUserData.userData = new UserData(jsonObject);
                        SingleToast.show(mActivity, mActivity.getString(R.string.alert_login_success), Toast.LENGTH_LONG);
                        SharedPreference.putSharedPreference(mActivity.getApplicationContext(), "loginID", email);
                        SharedPreference.putSharedPreference(mActivity.getApplicationContext(), "loginPassword", password);
                        AuthUserData.savePreferenceData(mActivity.getApplication());
                        Intent intent = new Intent(mActivity, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                    } catch (JSONException e) {
                        e.getStackTrace();
                        signInFail(null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    signInFail(error);
                }
            });
        }
    }

    /**
     * Signs in without the empty or busy checks and without a progress or success toast; it never
     * sets isProcessing, though signInFail clears it.
     */
    public void emailLoginCheck(String email, String password) {
        // 네트워크 연결 확인
        if (!Utils.isOnline(mActivity)) {
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_network_err), Toast.LENGTH_LONG);
            return;
        } else {
            this.email = email;
            this.password = password;
            Network.login(email, password, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject jsonObject = response.getJSONObject("user");
                        AuthUserData.userData = new UserData(jsonObject);
                        SharedPreference.putSharedPreference(mActivity.getApplicationContext(), "loginID", email);
                        SharedPreference.putSharedPreference(mActivity.getApplicationContext(), "loginPassword", password);
                        AuthUserData.savePreferenceData(mActivity.getApplication());
                        Intent intent = new Intent(mActivity, MainActivity.class);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                    } catch (JSONException e) {
                        signInFail(null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    signInFail(error);
                }
            });
        }
    }

    /**
     * Only a null email is rejected; an empty string is still sent.
     */
    public void findPassword(String email) {
        if (!Utils.isOnline(mActivity)) {
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_network_err), Toast.LENGTH_LONG);
        } else if (email == null) {
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_login_no_email_or_password), Toast.LENGTH_LONG);
        } else if (isProcessing) {
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_please_wait_until_processing_done), Toast.LENGTH_LONG);
        } else {
            // The toast is shown before the request goes out, and a success or failure toast
            // follows from the callbacks.
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_login_send_email), Toast.LENGTH_SHORT);
            isProcessing = true;
            Network.findPassword(email, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    isProcessing = false;
                    SingleToast.show(mActivity, mActivity.getString(R.string.alert_login_send_email_success), Toast.LENGTH_SHORT);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isProcessing = false;
                    SingleToast.show(mActivity, mActivity.getString(R.string.alert_login_send_email_fail), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * A null error or one with no response gives the generic failure message. A body naming an
     * invalid email or password shows the wrong-credentials message, clears auth data and stays on
     * the screen. Any other body shows a try-later message. Both non-credential paths clear auth
     * data, open LoginSelectActivity and finish the current activity.
     */
    public void signInFail(VolleyError error) {
        isProcessing = false;
        if (error == null || error.networkResponse == null) {
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_login_fail), Toast.LENGTH_LONG);
        } else {
            // Decodes the raw response bytes with the platform default charset for the exact
            // string comparison.
            String body = new String(error.networkResponse.data);
            if (body.equals("InvalidAuthenticationEmail") || body.equals("InvalidAuthenticationPassword")) {
                SingleToast.show(mActivity, mActivity.getString(R.string.alert_login_wrong_email_or_password), Toast.LENGTH_LONG);
                AuthUserData.removeData(mActivity);
                return;
            } else {
                SingleToast.show(mActivity, mActivity.getString(R.string.alert_login_try_later), Toast.LENGTH_LONG);
            }
        }
        AuthUserData.removeData(mActivity);
        Intent intent = new Intent(mActivity, LoginSelectActivity.class);
        mActivity.startActivity(intent);
        mActivity.finish();
    }
}
