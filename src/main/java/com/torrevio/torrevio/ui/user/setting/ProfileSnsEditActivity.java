/*
 * Lets the signed-in user edit six social links: a website and five service handles. onCreate
 * fills each field from its own intent extra ("web", "fb", "insta", "sc", "tw", "kakao"). The save
 * button builds a JSON object from the trimmed fields. Only the website is checked, against
 * Patterns.WEB_URL, and only a valid or empty website leads to a request through
 * updateSocialLinks. On success the shared AuthUserData.userData is replaced, the server's
 * "website" value is returned as the "url" result extra, and the screen closes. The isSaving flag,
 * shared by the click handler and the network callbacks, prevents overlapping uploads.
 */
package com.torrevio.torrevio.ui.user.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.util.SingleToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이 클래스는 마이 페이지 셋팅에서 모든 sns정보를 받아온다
 */
public class ProfileSnsEditActivity extends BaseActivity {
    /**
     * Guards against duplicate uploads. The save handler sets it before validating, and it is
     * cleared by the validation, exception and network-failure paths; success closes the screen
     * instead.
     */
    private boolean isSaving = false;

    private TextView titleView;
    private TextView saveView;

    private EditText websiteEdit;
    private EditText facebookEdit;
    private EditText instagramEdit;
    private EditText soundcloudEdit;
    private EditText twitterEdit;
    private EditText kakaoEdit;

    private Intent intent;

    /**
     * Starting link values from the launching intent, used only to fill the six fields.
     */
    private String websiteUrl;
    private String facebookUrl;
    private String instagramUrl;
    private String soundcloudUrl;
    private String twitterUrl;
    private String kakaoUrl;

    /**
     * Sends only the social links object.
     */
    public void updateSocialLinks(String oLocation, String oName, String oIdname, String oBio, final JSONObject socialLinks) {
        // Network.uploadUserWebsite gets only the user ID and socialLinks; the four string
        // parameters are not passed on, and this screen calls with nulls for them.
        isSaving = true;

        Network.uploadUserWebsite(AuthUserData.userData.userID, socialLinks,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Replaces the shared signed-in user model so the new links are
                            // visible elsewhere in the app.
                            AuthUserData.userData = new UserData(response);
                            System.out.println(";;;;Receive from server this data : "+response.toString());
                            Intent returnIntent = new Intent();
                            // The result extra comes from the response's "website" field, while
                            // the request holds the website under the "homepage" key.
                            setResult(Activity.RESULT_OK,returnIntent.putExtra("url", response.get("website").toString()));
                            ProfileSnsEditActivity.this.finish();
                        } catch (JSONException ex) {
                            ex.getStackTrace();
                            // Reached when the response has no "website" field; clearing the flag
                            // allows another try.
                            isSaving = false;
                            SingleToast.show(ProfileSnsEditActivity.this, getString(R.string.PROFILE_UPDATE_FAILED), Toast.LENGTH_SHORT);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SingleToast.show(ProfileSnsEditActivity.this, getString(R.string.PROFILE_UPDATE_FAILED), Toast.LENGTH_SHORT);
                        isSaving = false;
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_profile_sns_edit);

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileSnsEditActivity.this.finish();
            }
        });

        intent = getIntent();
        // Every one of these six extras must be present, because each value is dereferenced with
        // toString when the fields are filled below.
        websiteUrl = intent.getStringExtra("web");
        facebookUrl = intent.getStringExtra("fb");
        instagramUrl = intent.getStringExtra("insta");
        soundcloudUrl = intent.getStringExtra("sc");
        twitterUrl = intent.getStringExtra("tw");
        kakaoUrl = intent.getStringExtra("kakao");

        titleView = (TextView) findViewById(R.id.mypage_toolbar_title);
        titleView.setText(R.string.PROFILE_SOCIAL_URL);
        saveView = (TextView) findViewById(R.id.mypage_toolbar_save);

        websiteEdit = (EditText) findViewById(R.id.setting_text_website);
        facebookEdit = (EditText) findViewById(R.id.setting_text_fb);
        instagramEdit = (EditText) findViewById(R.id.setting_text_insta);
        soundcloudEdit = (EditText) findViewById(R.id.setting_text_sc);
        twitterEdit = (EditText) findViewById(R.id.setting_text_tw);
        kakaoEdit = (EditText) findViewById(R.id.setting_text_kakao);

        websiteEdit.setText(websiteUrl.toString());
        facebookEdit.setText(facebookUrl.toString());
        instagramEdit.setText(instagramUrl.toString());
        soundcloudEdit.setText(soundcloudUrl.toString());
        twitterEdit.setText(twitterUrl.toString());
        kakaoEdit.setText(kakaoUrl.toString());


        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSaving == false) {
                    // Set before any validation so a quick second tap cannot start another upload;
                    // every branch that sends nothing resets it.
                    isSaving = true;
                    try {
                        JSONObject socialLinks = new JSONObject();

                        // The website goes in under "homepage" before validation; if validation
                        // fails, the object is dropped unsent.
                        socialLinks.put("homepage",websiteEdit.getText().toString().trim());
                        // An empty website is saved as is; otherwise it must be a valid url
                        if (websiteEdit.getText().toString().trim().length()==0
                                || Patterns.WEB_URL.matcher(websiteEdit.getText().toString()).matches()) {
                            // The other five links are trimmed but not validated, and empty
                            // strings are sent as they are.
                            socialLinks.put("facebook",facebookEdit.getText().toString().trim());
                            socialLinks.put("instagram",instagramEdit.getText().toString().trim());
                            socialLinks.put("soundcloud",soundcloudEdit.getText().toString().trim());
                            socialLinks.put("twitter",twitterEdit.getText().toString().trim());
                            socialLinks.put("kakaostory",kakaoEdit.getText().toString().trim());
                            // The four leading arguments are null; only the JSON object reaches
                            // the server.
                            updateSocialLinks(null, null, null, null, socialLinks);
                        }else{ // Website url is false
                            // An invalid non-empty website stops the save: nothing is sent, a
                            // toast explains the problem, and the flag is cleared so the user can
                            // correct it.
                            SingleToast.show(ProfileSnsEditActivity.this, getString(R.string.UPLOAD_URL_ERROR), Toast.LENGTH_SHORT);
                            isSaving = false;
                        }
                    } catch (Exception ex) {
                        // Catches anything thrown while the JSON is built, so save does not stay
                        // locked.
                        ex.printStackTrace();
                        isSaving = false;
                    }
                }
            }
        });
    }
}
