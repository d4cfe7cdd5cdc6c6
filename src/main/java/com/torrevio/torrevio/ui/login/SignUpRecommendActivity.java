/*
 * Post-sign-up step that fetches recommended users, lists them all pre-checked through
 * RecommendUserListAdapter, and on completion sends the checked user IDs to Network.userArrayFan.
 * The activity and the adapter share the select-all checkbox: the adapter updates it after each
 * row toggle, and this activity pushes its state to every row. The main outcomes, whether the
 * fetch fails, the send succeeds or fails, or an exception is thrown, all end in onSignupSuccess,
 * which opens MainActivity.
 */
package com.torrevio.torrevio.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.MainActivity;
import com.torrevio.torrevio.util.SingleToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpRecommendActivity extends Activity implements View.OnClickListener {

    private ListView mListView;
    private CheckBox mBtnCheckAll;
    private TextView mTextCheckAll;
    private Button mBtnComplete;
    private RecommendUserListAdapter mUserListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_signup_recommend_users);

        mBtnComplete = (Button)findViewById(R.id.btn_complete);
        mBtnComplete.setOnClickListener(this);
        mBtnCheckAll = (CheckBox) findViewById(R.id.checkbox_select_all);
        // Starts checked to match setUserList, which marks every user true.
        mBtnCheckAll.setChecked(true);
        mBtnCheckAll.setOnClickListener(this);
        mTextCheckAll = (TextView) findViewById(R.id.text_select_all);

        mListView = (ListView) findViewById(R.id.list_user);
        // Starts with an empty list; the check map exists only after setUserList runs in the
        // response handler.
        mUserListAdapter = new RecommendUserListAdapter(SignUpRecommendActivity.this,
                new ArrayList<UserData>(),
                null,
                mBtnCheckAll
        );
        mListView.setAdapter(mUserListAdapter);

        // Passes 12 as the first argument; each object in the JSON array response becomes a
        // UserData.
        Network.userRecommendDefault(
                12,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        ArrayList<UserData> userList = new ArrayList<>();
                        try {
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                UserData user = new UserData(json);
                                userList.add(user);
                            }
                        } catch (JSONException e) {
                            // On a parse error the loop stops, and the finally block still shows
                            // every user parsed before it.
                            e.getStackTrace();
                        } finally {
                            mUserListAdapter.setUserList(userList);
                            mUserListAdapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed fetch skips this step and goes straight to the main screen.
                        onSignupSuccess();
                    }
                }
        );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_complete:
                try {
                    final ArrayList<String> userIDs = new ArrayList<String>();
                    // Collects only the IDs whose map entry is true; for example, with five users
                    // and two unchecked, three IDs are sent.
                    for (UserData userData:mUserListAdapter.getUserList()) {
                        if (mUserListAdapter.getCheck(userData.userID)) {
                            userIDs.add(userData.userID);
                        }
                    }
                    SingleToast.show(SignUpRecommendActivity.this, getString(R.string.alert_please_wait_until_processing_done), Toast.LENGTH_LONG);
                    Network.userArrayFan(
                            userIDs,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    onSignupSuccess();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    onSignupSuccess();
                                }
                            }
                    );
                } catch(Exception e) {
                    // Any exception thrown while collecting or sending also moves on to the main
                    // screen.
                    onSignupSuccess();
                }
                break;
            case R.id.text_select_all:
            // Both the label and the checkbox apply the checkbox's current state to every user; a
            // checkbox click has already toggled that state, while a label click leaves it
            // unchanged.
            case R.id.checkbox_select_all:
                for (UserData userData:mUserListAdapter.getUserList()) {
                    mUserListAdapter.setCheck(userData.userID, mBtnCheckAll.isChecked());
                }
                // Redrawing the rows makes each checkbox reread the updated map.
                mUserListAdapter.notifyDataSetChanged();
                break;
        }
    }

    public void onSignupSuccess(){
        Intent intent = new Intent(SignUpRecommendActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Back is ignored, so this step is left only through onSignupSuccess.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
        // Cancels the exit animation after finishing.
        super.finish();
        overridePendingTransition(0,0);
    }
}
