/*
 * Builds the main screen and keeps it in step with the signed-in user. onCreate wires a toolbar
 * whose navigation icon opens the drawer, a ViewPager bound to a sliding tab strip that starts on
 * page 1, and a notification badge drawn on tab 3's icon. Each onResume refetches the session,
 * replaces the shared AuthUserData.userData, saves it and redraws the badge; selecting a page also
 * redraws the badge. checkAppLink acts on the pending app link held in Const and then clears it;
 * it runs from onCreate and again after each successful session fetch. onStop cancels the session
 * and single-record requests by tag.
 */
package com.torrevio.torrevio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torrevio.torrevio.Const;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.controller.DataLoader;
import com.torrevio.torrevio.controller.GCMController;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.RequestManager;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.mypage.MyPageActivity;
import com.torrevio.torrevio.ui.widget.BadgeDrawable;
import com.torrevio.torrevio.ui.widget.PagerSlidingTabStrip;
import com.torrevio.torrevio.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private final String TAG = "MainActivity";

	private ViewPager mViewPager;
	private FragmentPagerAdapter mPagerAdapter;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;

	/**
	 * Layer drawable taken from tab 3's icon in onCreate; both onPageSelected and the session
	 * callback pass it to setBadgeCount, which stores the badge layer in it.
	 */
	private LayerDrawable mNotificationBadge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.overridePendingTransition(0,0);
		setContentView(R.layout.activity_main);

		// 액션바 설정
		Toolbar toolbar = getActionBarToolbar();

		toolbar.setNavigationIcon(R.drawable.toolbar_menu);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View startIcon) {
				mDrawerLayout.openDrawer(Gravity.START);
			}
		});

		toolbar.animate().translationY(-toolbar.getBottom())
				.setInterpolator(new AccelerateInterpolator())
				.start();
		toolbar.animate().translationY(0)
				.setInterpolator(new DecelerateInterpolator())
				.start();

		// 중앙 로고 클릭
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		ImageView mLogo = (ImageView) findViewById(R.id.main_toolbar_logo);
		mLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page 1 is the home page: startup, this logo and the back button all return to
				// it.
				mViewPager.setCurrentItem(1);
			}
		});

		// 메인 뷰 + 어댑터 + 탭 설정
		mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), MainActivity.this);
		mViewPager = (ViewPager) findViewById(R.id.content);
		mViewPager.setPageMarginDrawable(R.color.black_70);
		// Keeps up to ten pages on each side of the current one alive instead of destroying them
		// when the user swipes away.
		mViewPager.setOffscreenPageLimit(10);
		mViewPager.setAdapter(mPagerAdapter);

		mPagerSlidingTabStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
		mPagerSlidingTabStrip.setViewPager(mViewPager);
		mViewPager.setCurrentItem(1);

		// 알림 뱃지
		final ImageView mIconView = (ImageView) mPagerSlidingTabStrip.getTab(3);
		// Assumes tab 3's view is an ImageView whose drawable is a LayerDrawable with a
		// tab_alarm_badge layer, which setBadgeCount looks up.
		mNotificationBadge = (LayerDrawable) mIconView.getDrawable();

		// 페이지가 변경됐을 때
		mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The notification page is reloaded only when there are unread notifications;
				// otherwise only the badge is redrawn.
				if( position == 3 && AuthUserData.userData.totalNotification != 0 ) {
					MainNotificationTabFragment mNotificationFragment =
							((MainNotificationTabFragment)mPagerAdapter.getItem(3));
					mNotificationFragment.onRefresh();
				}

				setBadgeCount(getBaseContext(), mNotificationBadge, mIconView,
						AuthUserData.userData.totalNotification);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// 레코드 플레이리스트 on
		new DataLoader().load();

		Const.setStatic(this);

		setupMiniPlayer();
		checkAppLink();
	}

	@Override
	protected void onResume() {
		super.onResume();

		final ImageView mIconView = (ImageView) mPagerSlidingTabStrip.getTab(3);
		final Activity activity = this;

		// The response arrives asynchronously, so the isAuthUser check below runs first, on the
		// user data already held.
		Network.getSession(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				System.out.println("gogo!");
				try {
					JSONObject json = jsonObject.getJSONObject("user");

					// Replacing the shared user object updates the count used for the badge and
					// the idname fallback in checkAppLink.
					AuthUserData.userData = new UserData(json);
					AuthUserData.savePreferenceData(activity.getApplication());

					setBadgeCount(getBaseContext(), mNotificationBadge, mIconView,
							AuthUserData.userData.totalNotification);

					// A second pass handles any app link set after onCreate; with none set it only
					// resets the link fields.
					checkAppLink();
				} catch (JSONException e) {
					e.getStackTrace();
					// On a malformed response the auth check runs again; its result is not used
					// here.
					isAuthUser();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				System.out.println("gogo!2");
				isAuthUser();
			}
		});

		// The drawer is set up only for an authenticated user, judged before the session response
		// comes back.
		if (isAuthUser()) {
			setupNavDrawer();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		new GCMController(GoogleCloudMessaging.getInstance(this), getApplicationContext());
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
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back first closes whatever isCloseSomething handles, then returns to page 1, and on page
		// 1 asks whether to quit.
		if( !isCloseSomething() )
			if( mViewPager.getCurrentItem() != 1 )
				mViewPager.setCurrentItem(1);
			else
				askFinishApp();
	}

	@Override
	protected void onStop() {
		List<Object> tagList = new ArrayList<Object>();

		tagList.add("tag_getSession");
		tagList.add("tag_getSingleRecord");

		// Drops pending session and single-record requests so their callbacks don't start screens
		// or redraw after the activity is stopped.
		RequestManager.cancelRequestQueue(tagList);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Reuses the BadgeDrawable already stored under tab_alarm_badge or makes one, sets its count,
	 * stores it back in icon, and shows a new two-layer drawable of icon's layer 0 plus the badge.
	 * On the first call that layer holds whatever the layout gave it, so a new badge is made; from
	 * the second call on, the stored badge is found and reused.
	 */
	public static void setBadgeCount(Context context, LayerDrawable icon, ImageView view, int count) {
		Drawable reuse = icon.findDrawableByLayerId(R.id.tab_alarm_badge);
		BadgeDrawable badge;
		if (reuse != null && reuse instanceof BadgeDrawable) {
			badge = (BadgeDrawable) reuse;
		} else {
			badge = new BadgeDrawable(context);
		}

		Drawable[] layers = new Drawable[2];
		layers[0] = icon.getDrawable(0);
		badge.setCount(count);
		// Mutating first keeps the layer swap from changing other drawables that share this icon's
		// state.
		icon.mutate();
		icon.setDrawableByLayerId(R.id.tab_alarm_badge, badge);
		layers[1] = badge;

		// The new drawable has no layer ids, so later calls must pass the original icon, not this
		// one.
		LayerDrawable mLayerDrawable = new LayerDrawable(layers);
		view.setImageDrawable(mLayerDrawable);
	}

	/**
	 * For "player" with a record id, fetches that record, starts it only if nothing is playing,
	 * and opens the full player on it; without an id, opens the player on the current track, if
	 * any. "album" does nothing; "mypage" opens the linked user's page, or the signed-in user's
	 * when no idname is given.
	 */
	public void checkAppLink() {
		if( Const.APPLINK_TARGET.equals("player") ) { // 플레이어, 레코드 상세
			if (Const.APPLINK_RECORD != null) {
				final Activity activity = this;
				Network.getSingleRecord(Const.APPLINK_RECORD, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							RecordData recordData = new RecordData(jsonObject);

							// With a track already playing, playback carries on and the full
							// player only displays the linked record.
							if (TorreVioApplication.playerService.getCurrentPlaying() == null) {
								TorreVioApplication.playerService.setSingleRecord(recordData);
								TorreVioApplication.playerService.play();
							}

							Intent intent = new Intent(activity, PlayerFullActivity.class);
							intent.putExtra("recordData", recordData);
							startActivity(intent);
						} catch (JSONException e) {
							e.getStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				});
			} else {
				Intent intent = new Intent(this, PlayerFullActivity.class);
				RecordData recordData = TorreVioApplication.playerService.getCurrentPlaying();
				if( recordData != null) {
					intent.putExtra("recordData", recordData);
					startActivity(intent);
				}
			}
		} else if( Const.APPLINK_TARGET.equals("album") ) { // 앨범 상세
		} else if( Const.APPLINK_TARGET.equals("mypage") ) { // 마이페이지
			Intent intent = new Intent(this, MyPageActivity.class);
			if( Const.APPLINK_IDNAME != null )
				intent.putExtra("idname", Const.APPLINK_IDNAME);
			else
				intent.putExtra("idname", AuthUserData.userData.idname);
			intent.putExtra("position", Const.APPLINK_POSITION);
			startActivity(intent);
		}

		// Runs before the record request returns, which already holds the id; clearing stops the
		// next session callback from acting on the same link again.
		Const.resetAppLink();
	}
}
