/*
 * Shows four checkboxes for like, comment, mention and fan push notifications, seeds them from the
 * static AuthUserData flags, and sends each toggle to the server through
 * Network.updateNotificationSetting. All four listeners share one isProcessing flag, so only one
 * request can be pending at a time, and a toggle made meanwhile is flipped back with a wait toast.
 * They also share one nested JSON payload, notification.push_alarm, which gathers every key set on
 * this screen. Each AuthUserData flag is written only in the success callback of its own request.
 */
package com.torrevio.torrevio.ui.user.setting;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.util.SingleToast;

import org.json.JSONObject;

public class NotificationSettingActivity extends BaseActivity {
	private final String TAG = NotificationSettingActivity.class.getSimpleName();

	private CheckBox mLikeNotiSetting, mCommentNotiSetting;
	private CheckBox mMentionNotiSetting, mFanNotiSetting;
	/**
	 * Set before a request is sent and cleared by that request's success or error callback. It is
	 * shared by all four checkboxes, so a pending like request also blocks a comment, mention or
	 * fan toggle.
	 */
	private boolean isProcessing;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notification);
        
        /** Toolbar **/
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		finish();
        	}
        });

        mLikeNotiSetting = (CheckBox)findViewById(R.id.checkbox_noti_setting_like);
        mCommentNotiSetting = (CheckBox)findViewById(R.id.checkbox_noti_setting_comment);
        mMentionNotiSetting = (CheckBox)findViewById(R.id.checkbox_noti_setting_mention);
        mFanNotiSetting = (CheckBox)findViewById(R.id.checkbox_noti_setting_fan);
        isProcessing = false;
        
        // Without a logged-in user the screen closes before any AuthUserData flag is read or any
        // listener is attached, so no request can be sent.
        if(!AuthUserData.isLoggedIn()) {
        	finish();
        	return;
        }
        // The boxes are seeded before the listeners are attached, so setting these initial states
        // sends no request.
        mLikeNotiSetting.setChecked(AuthUserData.settingNotiLike);
        mCommentNotiSetting.setChecked(AuthUserData.settingNotiComment);
        mMentionNotiSetting.setChecked(AuthUserData.settingNotiMention);
        mFanNotiSetting.setChecked(AuthUserData.settingNotiFan);
        
        // These objects are built once and reused by every listener. Each toggle adds or
        // overwrites its own key in pushSettingObject and nests it again, so each body carries
        // every key set so far. Example: turning like off and then comment on sends
        // {"notification":{"push_alarm":{"record_like":0,"record_comment":1}}} on the second
        // toggle.
        final JSONObject settingObject = new JSONObject();
		final JSONObject notiSettingObject = new JSONObject();
		final JSONObject pushSettingObject = new JSONObject();
		final JSONObject personalSettingObject = new JSONObject();
		// Kept so the toast calls inside the anonymous listeners have the activity, because there
		// "this" refers to the listener.
		final Activity thisActivity = this;
		
        mLikeNotiSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
    		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            	// The flag is claimed before the payload is built and the request is sent, so any
            	// toggle that arrives before a callback runs takes the else branch.
            	if(!isProcessing) {
            		isProcessing=true;
            		try {
            			// The server key for likes is record_like, and the value is sent as 1 or 0
            			// rather than as a JSON boolean.
            			pushSettingObject.put("record_like", isChecked?1:0);
            			notiSettingObject.put("push_alarm", pushSettingObject);
            			settingObject.put("notification", notiSettingObject);
            			
            			// isChecked is final so both callbacks capture the value that was sent.
            			// The local flag records that value only after the server answers
            			// successfully.
            			Network.updateNotificationSetting(settingObject, new Response.Listener<String>() {
            				@Override
            				public void onResponse(String response) {
            					isProcessing=false;
            					AuthUserData.settingNotiLike=isChecked;
            				}
            			}, new Response.ErrorListener() {
            				@Override
            				public void onErrorResponse(VolleyError error) {
            					// On error only the lock is released, and
            					// AuthUserData.settingNotiLike keeps its previous value.
            					isProcessing=false;
            				}
            			});

            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            	}
            	else {
            		/** Prevent overlapping processing **/
        			mLikeNotiSetting.setChecked(!isChecked);
        			// Reached only while another request is pending. The line above sets the box
        			// back to the state it had before the tap, and then the toast is shown.
        			SingleToast.show(thisActivity, thisActivity.getString(R.string.alert_please_wait_until_processing_done), Toast.LENGTH_LONG);
            	}
            }
        });
        
        mCommentNotiSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
    		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            	if(!isProcessing) {
            		isProcessing=true;
            		try{
            			// Follows the same flow as the like box, with key record_comment and
            			// AuthUserData.settingNotiComment.
            			pushSettingObject.put("record_comment", isChecked?1:0);
            			notiSettingObject.put("push_alarm", pushSettingObject);
            			settingObject.put("notification", notiSettingObject);
            			
            			Network.updateNotificationSetting(settingObject, new Response.Listener<String>() {
            				@Override
            				public void onResponse(String response) {
            					isProcessing=false;
            					AuthUserData.settingNotiComment=isChecked;
            				}
            			}, new Response.ErrorListener() {
            				@Override
            				public void onErrorResponse(VolleyError error) {
            					isProcessing=false;
            				}
            			});

            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            	}
            	else {
            		/** Prevent overlapping processing **/
        			mCommentNotiSetting.setChecked(!isChecked);
        			SingleToast.show(thisActivity, thisActivity.getString(R.string.alert_please_wait_until_processing_done), Toast.LENGTH_LONG);
            	}
            }
        });
        
        mMentionNotiSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
    		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            	if(!isProcessing) {
            		isProcessing=true;
            		try {
            			// The mention box writes the key record_tag and updates
            			// AuthUserData.settingNotiMention on success.
            			pushSettingObject.put("record_tag", isChecked?1:0);
            			notiSettingObject.put("push_alarm", pushSettingObject);
            			settingObject.put("notification", notiSettingObject);
            			
            			Network.updateNotificationSetting(settingObject, new Response.Listener<String>() {
            				@Override
            				public void onResponse(String response) {
            					isProcessing=false;
            					AuthUserData.settingNotiMention=isChecked;
            				}
            			}, new Response.ErrorListener() {
            				@Override
            				public void onErrorResponse(VolleyError error) {
            					isProcessing=false;
            				}
            			});

            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            	}
            	else {
            		/** Prevent overlapping processing **/
        			mMentionNotiSetting.setChecked(!isChecked);
        			SingleToast.show(thisActivity, thisActivity.getString(R.string.alert_please_wait_until_processing_done), Toast.LENGTH_LONG);
            	}
            }
        });
        
        mFanNotiSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
    		public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            	if(!isProcessing) {
            		isProcessing=true;
            		try {
            			// The fan box writes the key user_fan and updates
            			// AuthUserData.settingNotiFan on success.
            			pushSettingObject.put("user_fan", isChecked?1:0);
            			notiSettingObject.put("push_alarm", pushSettingObject);
            			settingObject.put("notification", notiSettingObject);
            			
            			Network.updateNotificationSetting(settingObject, new Response.Listener<String>() {
            				@Override
            				public void onResponse(String response) {
            					isProcessing=false;
            					AuthUserData.settingNotiFan=isChecked;
            				}
            			}, new Response.ErrorListener() {
            				@Override
            				public void onErrorResponse(VolleyError error) {
            					isProcessing=false;
            				}
            			});

            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            	} else {
            		/** Prevent overlapping processing **/
        			mFanNotiSetting.setChecked(!isChecked);
        			SingleToast.show(thisActivity, thisActivity.getString(R.string.alert_please_wait_until_processing_done), Toast.LENGTH_LONG);
            	}
            }
        });
    }
}
