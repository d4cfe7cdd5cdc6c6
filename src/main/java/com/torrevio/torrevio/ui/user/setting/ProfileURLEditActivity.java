/*
 * Lets the signed-in user change their profile URL, which is stored on the server as "idname".
 * onCreate fills an edit field from the "url" intent extra. A text watcher updates a counter and a
 * short-value warning, and rolls back edits past 50 trimmed characters. The save button sends the
 * trimmed value through updateProfileUrl, and the isSaving flag blocks repeat requests while one
 * is pending. On success the shared AuthUserData.userData is replaced, the server's "idname" is
 * returned as the "url" result extra, and the screen closes.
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
 * 이 클래스는 마이 페이지 셋팅에서 profile 유알엘을 수정한다
 */
public class ProfileURLEditActivity extends BaseActivity {
    /**
     * True from the start of an upload until a failure callback; a successful save closes the
     * activity without clearing it.
     */
    boolean isSaving = false;

    TextView titleView;
    TextView saveView;

    TextView countView;
    TextView warnView;
    EditText urlEdit;
    String originalUrl;
    Intent intent;

    /**
     * Only oName, oIdname and oBio reach uploadUserSetting; this screen fills just oIdname, so
     * name and bio go as null.
     */
    public void updateProfileUrl(String oLocation, String oName, String oIdname, String oBio) {
        isSaving = true;
        Network.uploadUserSetting(AuthUserData.userData.userID, oName, oIdname, oBio, null, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Replaces the app-wide signed-in user model with the server's copy.
                            AuthUserData.userData = new UserData(response);
                            System.out.println(response.toString()+" ;;;;;;;;;;;;;;;");
                            Intent returnIntent = new Intent();
                            // Returns the idname the server stored, not the raw field text.
                            setResult(Activity.RESULT_OK,returnIntent.putExtra("url", response.get("idname").toString()));
                            ProfileURLEditActivity.this.finish();
                        } catch (JSONException ex) {
                            ex.getStackTrace();
                            // Reached when the response has no "idname" field; resetting the flag
                            // allows another save.
                            isSaving = false;
                            SingleToast.show(ProfileURLEditActivity.this, getString(R.string.PROFILE_UPDATE_FAILED), Toast.LENGTH_SHORT);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SingleToast.show(ProfileURLEditActivity.this, getString(R.string.PROFILE_UPDATE_FAILED), Toast.LENGTH_SHORT);
                        isSaving = false;
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_profile_url_edit);

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileURLEditActivity.this.finish();
            }
        });

        intent = getIntent();
        // Precondition: the launching intent must carry a "url" extra.
        originalUrl = intent.getStringExtra("url").toString();

        titleView = (TextView) findViewById(R.id.mypage_toolbar_title);
        titleView.setText(R.string.PROFILE_URL);

        saveView = (TextView) findViewById(R.id.mypage_toolbar_save);
        countView = (TextView) findViewById(R.id.name_text_count);
        warnView = (TextView) findViewById(R.id.name_text_warn);
        urlEdit = (EditText) findViewById(R.id.ed_url);
        urlEdit.addTextChangedListener(new TextWatcher() {
            // Text before each change, restored when an edit goes over the limit.
            String previousText;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the raw length but the limits test the trimmed length, so "
                // a" displays "3 / 50" and still shows the warning.
                if (s.toString().trim().length() < 2) {
                    warnView.setVisibility(View.VISIBLE);
                    countView.setText(s.length() + " / 50");
                    saveView.setTextColor(Color.WHITE);
                } else if (s.toString().trim().length() <= 50) {
                    warnView.setVisibility(View.INVISIBLE);
                    countView.setText(s.length() + " / 50");
                } else {
                    // Over the limit: restore the text before this change
                    urlEdit.setText(previousText);
                    // setText runs this watcher again with the shorter earlier text, which passes.
                    // For example, at 50 characters a pasted "xy" at position 50 is undone and the
                    // cursor returns to 50.
                    urlEdit.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Set after the watcher is attached, so the counter and warning reflect the starting
        // value.
        urlEdit.setText(originalUrl);
        urlEdit.setFocusable(true);


        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSaving == false) {
                    // At least two non-blank characters are needed; a shorter value is ignored
                    // without any message.
                    if (urlEdit.getText().toString().trim().length() > 1) {
                        String oIdname = urlEdit.getText().toString().trim();
                        // Update
                        updateProfileUrl(null,null,oIdname,null);
                    }
                }
            }
        });
    }

}
