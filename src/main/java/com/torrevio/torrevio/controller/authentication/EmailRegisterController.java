/*
 * Registers a new email account from values the caller writes into the public fields, after
 * validating them locally. Success fills AuthUserData.userData with the returned user and albums,
 * stores the email and password in shared preferences, opens SignUpRecommendActivity and finishes
 * the current activity. Failures show a toast, with HTTP 400 read as an account that already
 * exists. isProcessing blocks duplicate submits while a request is in flight.
 */
package com.torrevio.torrevio.controller.authentication;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.lib.SharedPreference;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.login.SignUpRecommendActivity;
import com.torrevio.torrevio.util.SingleToast;
import com.torrevio.torrevio.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailRegisterController {
    // 현재 액티비티
    public Activity mActivity;

    public String email;
    public String password;
    public String rePassword;
    public String name;
    /**
     * Boxed Boolean, unboxed in isValid, so it must not be set to null.
     */
    public Boolean termAndPrivacyAgree = false;
    public boolean isProcessing = false;

    public EmailRegisterController(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * email, password, rePassword and name must be set first; password must be non-null because
     * isValid reads its length.
     */
    public void emailRegister() {
        // 네트워크 연결 확인
        if (!Utils.isOnline(mActivity)) {
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_network_err), Toast.LENGTH_LONG);
            return;
        } else if (isProcessing) {
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_signup_processing), Toast.LENGTH_SHORT);
        } else if (isValid()) {
            isProcessing = true;
            Network.register(email, password, name, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        isProcessing = false;
                        JSONObject jsonObject = response.getJSONObject("user");
                        AuthUserData.userData = new UserData(jsonObject);
                        // The response also needs an album array; if it is missing, the catch
                        // shows the signup failure toast even though userData was already
                        // assigned.
                        AuthUserData.userData.setAlbums(response.getJSONArray("album"));
                        SharedPreference.putSharedPreference(mActivity, "loginID", email);
                        SharedPreference.putSharedPreference(mActivity, "loginPassword", password);
                        Intent intent = new Intent(mActivity, SignUpRecommendActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                        isProcessing = false;
                    } catch (JSONException e) {
                        e.getStackTrace();
                        isProcessing = false;
                        SingleToast.show(mActivity, mActivity.getString(R.string.alert_signup_fail), Toast.LENGTH_SHORT);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Status 400 means the account already exists; any other error, or no
                    // response, gives the generic failure toast.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                        SingleToast.show(mActivity, mActivity.getString(R.string.alert_signup_already_exist), Toast.LENGTH_SHORT);
                    } else {
                        SingleToast.show(mActivity, mActivity.getString(R.string.alert_signup_fail), Toast.LENGTH_SHORT);
                    }
                    isProcessing = false;
                }
            });
        }
    }

    /**
     * Shows the toast for the first failing rule and returns false. The order is password length 5
     * to 15 inclusive, matching confirmation, email format, terms agreement. For example, "abcd"
     * has length 4 and fails at the first rule.
     */
    public boolean isValid() {
        if (password.length() < 5 || password.length() > 15) {
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_signup_password_length), Toast.LENGTH_LONG);
        } else if (!password.equals(rePassword)) {
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_signup_password_match), Toast.LENGTH_LONG);
        } else if (!isValidEmail(email)) {
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_signup_email_valid), Toast.LENGTH_LONG);
        } else if (!termAndPrivacyAgree) {
            SingleToast.show(mActivity, mActivity.getString(R.string.alert_signup_term_and_privacy_valid), Toast.LENGTH_LONG);
        } else {
            return true;
        }
        return false;
    }


    /**
     * Null or empty input is false; otherwise the whole string must match Android's EMAIL_ADDRESS
     * pattern.
     */
    public boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
