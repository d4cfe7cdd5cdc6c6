/*
 * Edits the user's profile description in a single text field with a live character counter and a
 * 500-character limit, and uploads it on save. onCreate fills the field from
 * AuthUserData.userData.description. The save button calls saveIntro, which sends the text through
 * Network.uploadUserSetting, stores the returned user data and finishes with the new description
 * as the result. The saving flag blocks a second upload until the first has failed.
 */
package com.torrevio.torrevio.ui.user.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.util.SingleToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileIntroEditActivity extends BaseActivity {
    TextView titleView;
    TextView saveView;
    TextView countView;
    EditText introEdit;
    Intent intent;
    String originalIntro = "";
    /**
     * Set by saveIntro and cleared only on failure; on success the activity finishes instead.
     */
    boolean saving = false;

    /**
     * Only the description is sent with the user id; the other settings fields are left out.
     * On success the response "description" is returned under the "url" extra.
     */
    public void saveIntro(String imgB64, String bgFilename, String bgImgB64, String description) {
        saving = true;
        Network.uploadUserSetting(AuthUserData.userData.userID, bgFilename, bgImgB64, description,
                null, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    UserData currentUser = new UserData(response);
                    // The response replaces the cached signed-in user before the result is set and
                    // the screen closes.
                    AuthUserData.userData = currentUser;
                    System.out.println(response.toString()+" ;;;;;;;;;;;;;;;");
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent.putExtra("url",response.get("description").toString()));
                    finish();
                } catch (JSONException e) {
                    e.getStackTrace();
                    saving = false;
                    SingleToast.show(ProfileIntroEditActivity.this, getString(R.string.PROFILE_UPDATE_FAILED), Toast.LENGTH_SHORT);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network error only clears saving, without a message, so the user can tap save
                // again.
                saving = false;
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_profile_intro_edit);

        final Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        intent = getIntent();
        originalIntro = AuthUserData.userData.description.toString();

        titleView = (TextView) findViewById(R.id.mypage_toolbar_title);
        titleView.setText(R.string.ARTIST_DESCRIPTION);

        saveView = (TextView) findViewById(R.id.mypage_toolbar_save);
        countView = (TextView) findViewById(R.id.description_text_count);

        introEdit = (EditText) findViewById(R.id.setting_text_description);
        introEdit.addTextChangedListener(new TextWatcher() {
            // The text as it was before the current edit, kept so that an over-long edit can be
            // undone.
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The limit checks the trimmed length while the counter shows the raw length. For
                // example, 498 characters plus 5 trailing spaces pass the check and display 503 /
                // 500.
                if(s.toString().trim().length() <= 500){
                    countView.setText(s.length() + " / 500");}
                else{
//                      Over the limit: restore the previous text
                    introEdit.setText(previousText);
                    // Puts the cursor back where the rejected edit began. The setText above runs
                    // this watcher again with the old text, which refreshes the counter.
                    introEdit.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Set after the watcher is attached so the counter shows the starting length. A saved
        // description over the limit would be replaced by the empty starting text.
        introEdit.setText(originalIntro);

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while an upload is pending; saveIntro sets the flag.
                if (saving) {
                    return;
                }else{
                    // Trims the text and appends one space before sending.
                    String desc = introEdit.getText().toString().trim()+" ";
                    System.out.println(desc + " FATAL:::");
                    saveIntro(null, null, null, desc);

                }

            }
        });
    }

}
