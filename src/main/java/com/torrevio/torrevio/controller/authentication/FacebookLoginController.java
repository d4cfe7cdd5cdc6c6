/*
 * Turns a Facebook login into an app session. The SDK callback shows a progress toast and passes
 * the access token to onLogin, which sends it to the backend through Network.facebook. The
 * returned user becomes the shared AuthUserData.userData and is persisted along with the login ID
 * and the token. The account's creation time then picks the next screen: a just-created account
 * goes to the sign-up recommendation screen, and any other account goes to the main screen.
 * Cancellation, SDK errors and request errors all end in signInCancel, which wipes stored
 * credentials and returns to the login selection screen.
 */
package com.torrevio.torrevio.controller.authentication;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.lib.SharedPreference;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.MainActivity;
import com.torrevio.torrevio.ui.login.LoginSelectActivity;
import com.torrevio.torrevio.ui.login.SignUpRecommendActivity;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.SingleToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginController {

    private Activity activity;
    private final static String TAG = Logger.makeLogTag(FacebookLoginController.class);

    public FacebookLoginController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Handed to the Facebook SDK as its login callback; every outcome other than success ends in
     * signInCancel.
     */
    public FacebookCallback<LoginResult> onFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // The toast is shown first so the user sees progress while the backend request in
            // onLogin is pending.
            signInInit();
            onLogin(loginResult.getAccessToken().getToken());
        }

        @Override
        public void onCancel() {
            signInCancel();
        }

        @Override
        public void onError(FacebookException e) {
            e.printStackTrace();
            // On an authorization failure while an SDK token is still present, the SDK is
            // initialized and logged out. This clears the current Facebook session before the
            // failure toast and the return to login selection.
            if (e instanceof FacebookAuthorizationException) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    FacebookSdk.sdkInitialize(activity.getApplicationContext());
                    LoginManager.getInstance().logOut();
                }
            }
            SingleToast.show(activity, activity.getString(R.string.alert_login_fail), Toast.LENGTH_LONG);
            signInCancel();
        }
    };

    /**
     * Exchanges the Facebook token for the app's user record; the token is captured so it is
     * stored only after the backend accepts it.
     */
    public void onLogin(final String token) {
        Network.facebook(token, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response must carry a user object; if it is missing or malformed, the
                    // JSONException handler only logs it, so no screen is opened.
                    JSONObject userData = response.getJSONObject("user");
                    AuthUserData.userData = new UserData(userData);
                    // loginID holds the user's email and facebookToken holds the raw token;
                    // AuthUserData.removeData clears both.
                    SharedPreference.putSharedPreference(activity, "loginID", AuthUserData.userData.email);
                    SharedPreference.putSharedPreference(activity, "facebookToken", token);
                    AuthUserData.savePreferenceData(activity.getApplication());
                    try {
                        // createdAt is parsed as a UTC timestamp with milliseconds and a literal
                        // trailing Z. The explicit UTC zone is needed because the pattern quotes Z
                        // as text instead of reading it as an offset.
                        SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        transFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date userDate = transFormat.parse(AuthUserData.userData.createdAt);
                        Date currentDate = new Date();
                        System.out.println("=====================");
                        System.out.println(currentDate.getTime() - userDate.getTime());
                        System.out.println(currentDate.toString());
                        System.out.println(userDate.toString());
                        // Accounts created within the last 30 seconds are treated as new sign-ups
                        if (currentDate.getTime() - userDate.getTime() <= 30000) {
                            // Example: an account created 12,000 ms before now gives 12000 <=
                            // 30000, so this branch runs; an account created 45,000 ms ago goes to
                            // the main screen.
                            Intent intent = new Intent(activity, SignUpRecommendActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            activity.startActivity(intent);
                            // finish removes the login screen, so Back from the next screen does
                            // not return to it.
                            activity.finish();
                        } else {
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    } catch (Exception e) {
                        // A createdAt that is null or does not match the pattern falls back to the
                        // main screen, so the login still completes.
                        e.printStackTrace();
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                 } catch (JSONException e) {
                    Logger.debug(TAG, e.toString());
                }
            } }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed backend request shows the same failure toast as an SDK error and
                // discards any stored login.
                SingleToast.show(activity, activity.getString(R.string.alert_login_fail), Toast.LENGTH_LONG);
                signInCancel();
            } });
    }

    public void signInInit() {
        SingleToast.show(activity, activity.getString(R.string.alert_login_processing), Toast.LENGTH_LONG);
    }

    /**
     * Clears stored credentials and the persisted user, then opens the login selection screen. It
     * skips that step when the current activity already is that screen, so no second copy is
     * stacked.
     */
    public void signInCancel() {
        AuthUserData.removeData(activity);
        if (!(activity instanceof LoginSelectActivity)) {
            Intent i = new Intent(activity, LoginSelectActivity.class);
            activity.startActivity(i);
            activity.finish();
        }
    }
}
