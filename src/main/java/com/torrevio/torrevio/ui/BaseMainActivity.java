/*
 * Hosts the main screen: a toolbar whose logo opens the navigation drawer, a ViewPager of tabs
 * linked to a sliding tab strip, and a mini player. Each time the activity starts, it reloads the
 * session into the shared AuthUserData and returns to the splash screen if that fails. When
 * nothing is playing, it also fetches the first ten "hot" records into the player service's
 * playlist. After setup it acts on any pending app-link target held in Const and then clears it,
 * so a link is handled once.
 */
package com.torrevio.torrevio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torrevio.torrevio.Const;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.controller.GCMController;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.mypage.MyPageActivity;
import com.torrevio.torrevio.ui.widget.PagerSlidingTabStrip;
import com.torrevio.torrevio.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseMainActivity extends BaseActivity {
	private final String TAG = "MainActivity";
	
	private ViewPager mViewPager;
	private FragmentPagerAdapter mPagerAdapter;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	
	private GCMController gcmController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Set the support action bar
		Toolbar toolbar = getActionBarToolbar();
		
		toolbar.setNavigationIcon(R.drawable.toolbar_logo);
		// Tapping the logo navigation icon opens the drawer from the start edge instead of
		// navigating up.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(Gravity.START);
			}
		});
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		// View Pager & Sliding Tab Strip
		mViewPager = (ViewPager) findViewById(R.id.content);
		mViewPager.setPageMarginDrawable(R.color.black_70);
		// Keeps one page on each side alive, so with the pager opened on index 1 both neighbouring
		// pages stay loaded.
		mViewPager.setOffscreenPageLimit(1);
		mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
		mViewPager.setAdapter(mPagerAdapter);
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mPagerSlidingTabStrip.setViewPager(mViewPager);
		// Opens on the second tab rather than the first.
		mViewPager.setCurrentItem(1);
		
		Const.setStatic(this);

		setupMiniPlayer();
		
		checkAppLink();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The drawer is rebuilt on every resume, but only for an authenticated user.
		if(isAuthUser()){
			setupNavDrawer();
		 }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A new controller is created on every start, not once per activity.
		gcmController = new GCMController(GoogleCloudMessaging.getInstance(this), getApplicationContext());
		
		final Activity activity = this;
		//세션 로딩.
		Network.getSession(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// A response without a "user" object is treated like a failed session and
					// sends the user back to splash.
					JSONObject user = response.getJSONObject("user");
					
					// Replaces the shared user data and then persists it to preferences.
					AuthUserData.userData = new UserData(user);
					AuthUserData.savePreferenceData(activity.getApplication());
				} catch (JSONException e) {
					e.getStackTrace();
					backToSplash();
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				backToSplash();
			}
		});
		
		// Only when the player has no current record are Network's static query fields reset and
		// set to offset 0, count 10, genre 0 and sort "hot" before the request.
		if (TorreVioApplication.playerService.getCurrentPlaying() == null) {
			Network.resetRecordListQuery();
			Network.fromRecord = 0;
			Network.countRecord = 10;
			Network.genreRecord = 0;
			Network.sortRecord = "hot";
			Network.getRecordList(new Response.Listener<JSONArray>() {

				@Override
				public void onResponse(JSONArray response) {
					try {
						ArrayList<RecordData> recordList = new ArrayList<RecordData>();

						// Each array element becomes one RecordData; one malformed element aborts
						// the loop, so the playlist is left unchanged.
						for(int i = 0; i < response.length(); i++) {
							JSONObject json = response.getJSONObject(i);
							RecordData data = new RecordData(json);
							recordList.add(data);
						}
						
						TorreVioApplication.playerService.setPlayList(recordList);
						TorreVioApplication.playerService.setRecord();
					} catch (JSONException e) {
						e.getStackTrace();
						Logger.debug(TAG, e.toString());
					}
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes whatever isCloseSomething reports as open; only when it reports false
		// does it ask to quit the app.
		if(!isCloseSomething()) {
			askFinishApp();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Clears the shared user data so it is not reused after the main screen ends.
		AuthUserData.userData = null;
		super.finish();
	}
	
	public void checkAppLink() {
		// "player" with no specific record opens the full player for the current record, and does
		// nothing if none is playing.
		if(Const.APPLINK_TARGET.equals("player")) {
			if(Const.APPLINK_RECORD == null) {
				Intent i = new Intent(BaseMainActivity.this, PlayerFullActivity.class);
				RecordData record = TorreVioApplication.playerService.getCurrentPlaying();
				if(record != null) {
					i.putExtra("recordData", record);
					this.startActivity(i);
				}
			}
		} else if(Const.APPLINK_TARGET.equals("album")) {
			
		} else if(Const.APPLINK_TARGET.equals("mypage")) {
			// "mypage" opens MyPageActivity for the linked idname at position 1.
			Intent i = new Intent(BaseMainActivity.this, MyPageActivity.class);
			i.putExtra("idname", Const.APPLINK_IDNAME);
			i.putExtra("position", 1);
			this.startActivity(i);
		}
		
		// The reset runs for every target, including "album" and unknown ones, so a link is
		// consumed once.
		Const.resetAppLink();
	}
}
