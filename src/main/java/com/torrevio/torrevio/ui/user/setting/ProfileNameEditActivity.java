/*
 * Lets the signed-in user change their display name. onCreate fills an edit field from the "name"
 * intent extra. A text watcher keeps a length counter and a short-name warning in step with the
 * field, and rolls back any edit that pushes the trimmed text past 50 characters. The toolbar save
 * button sends the trimmed name through updateProfileName, and the isSaving flag blocks a second
 * request while one is pending. On success the shared AuthUserData.userData is replaced, the
 * stored name goes back to the caller as the "name" result extra, and the screen closes.
 */
package com.torrevio.torrevio.ui.user.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.util.SingleToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이 클래스는 마이 페이지 셋팅에서 이름을 수정한다
 */
public class ProfileNameEditActivity extends BaseActivity {
    /**
     * Set when a request starts and cleared only on the failure paths, because a successful save
     * closes the activity; while it is true, the save button does nothing.
     */
    boolean isSaving = false;

    TextView titleView;
    TextView saveView;

    TextView countView;
    TextView warnView;
    EditText nameEdit;
    String originalName;
    Intent intent;

    /**
     * Only oName, oIdname and oBio are passed to Network.uploadUserSetting, followed by two nulls;
     * this screen sends just a name, so idname and bio go as null.
     */
    public void updateProfileName(String oLocation, final String oName, String oIdname, String oBio) {
        isSaving = true;
        Network.uploadUserSetting(AuthUserData.userData.userID, oName, oIdname, oBio, null, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Replaces the app-wide signed-in user model with the server's copy so
                            // other screens see the new name.
                            AuthUserData.userData = new UserData(response);
                            System.out.println(response.toString()+" ;;;;;;;;;;;;;;;");
                            Intent returnIntent = new Intent();
                            // The name handed back is read from the response rather than the
                            // field, so the caller receives what the server stored.
                            setResult(Activity.RESULT_OK,returnIntent.putExtra("name", response.get("name").toString()));
                            ProfileNameEditActivity.this.finish();
                        } catch (JSONException ex) {
                            ex.getStackTrace();
                            // Clearing the flag lets the user press save again after a response
                            // without a "name" field.
                            isSaving = false;
                            SingleToast.show(ProfileNameEditActivity.this, getString(R.string.PROFILE_UPDATE_FAILED), Toast.LENGTH_SHORT);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SingleToast.show(ProfileNameEditActivity.this, getString(R.string.PROFILE_UPDATE_FAILED), Toast.LENGTH_SHORT);
                        // The flag is reset so a failed upload can be retried.
                        isSaving = false;
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0,0);
        setContentView(R.layout.activity_profile_name_edit);

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileNameEditActivity.this.finish();
            }
        });

        intent = getIntent();
        // Precondition: the launching intent must carry a "name" extra.
        originalName = intent.getStringExtra("name").toString();

        titleView = (TextView) findViewById(R.id.mypage_toolbar_title);
        titleView.setText(R.string.NAME);

        saveView = (TextView) findViewById(R.id.mypage_toolbar_save);
        countView = (TextView) findViewById(R.id.name_text_count);
        warnView = (TextView) findViewById(R.id.name_text_warn);
        nameEdit = (EditText) findViewById(R.id.ed_name);
        nameEdit.addTextChangedListener(new TextWatcher() {
            // Text from just before each change, kept so the over-limit branch can put it back.
            String previousText;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The limits test the trimmed length, but the counter shows the raw length: "  a"
                // shows "3 / 50" and still warns, because it trims to one character.
                if (s.toString().trim().length() < 2) {
                    warnView.setVisibility(View.VISIBLE);
                    countView.setText(s.length() + " / 50");
                    saveView.setTextColor(Color.WHITE);
                } else if (s.toString().trim().length() <= 50) {
                    warnView.setVisibility(View.INVISIBLE);
                    countView.setText(s.length() + " / 50");
                } else {
                    // Over the limit: restore the text before this change
                    nameEdit.setText(previousText);
                    // setText re-runs this watcher with the earlier text, which fits, so the
                    // counter refreshes. For example, 50 characters plus one typed at position 50
                    // gives 51 trimmed, so the field reverts to the 50 characters and the cursor
                    // is placed at 50.
                    nameEdit.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Set after the watcher is attached, so the watcher fills in the counter and warning for
        // the starting name.
        nameEdit.setText(originalName);


        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSaving == false) {
                    // Requires at least two non-blank characters, the same minimum the watcher
                    // warns about; anything shorter is only logged.
                    if (nameEdit.getText().toString().trim().length() > 1) {
                        String oName = nameEdit.getText().toString().trim();
                        // Update
                        updateProfileName(null,oName,null,null);
                    }else{
                        System.out.println("Same or Short ;;;;;;;;");
                    }
                } else {
                    System.out.println("Not ready or running ;;;;;;;;");
                }
            }
        });
    }
}
