/*
 * Hosts the main screen: a ViewPager of pages with a tab strip, a toolbar whose navigation icon
 * opens the drawer, and an alarm menu item whose icon carries a badge with the signed-in user's
 * notification count. In onCreate and on every resume, loadUserInfo refreshes the session from the
 * server when online, replaces AuthUserData.userData, saves it and rebuilds the menu, then calls
 * openPendingScreen. openPendingScreen acts on the app-link target held in Const and then resets
 * it. If the session request fails, the splash screen is started and this activity finishes.
 * Stopping the screen cancels requests queued under the session and single-record tags.
 */
package com.torrevio.torrevio.ui.mainpage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.TorreVioApplication;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torrevio.torrevio.Const;
import com.torrevio.torrevio.controller.DataLoader;
import com.torrevio.torrevio.controller.GCMController;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.RequestManager;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.ui.PlayerFullActivity;
import com.torrevio.torrevio.ui.login.SplashActivity;
import com.torrevio.torrevio.ui.MainPagerAdapter;
import com.torrevio.torrevio.ui.mypage.MyPageActivity;
import com.torrevio.torrevio.ui.widget.PagerSlidingTabStrip;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private final String tag = "MainActivity";

    private final Activity activity = this;
    private DataLoader dataLoader;
    private FragmentPagerAdapter pagerAdapter;
    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;


    /**
     * Set once in onCreate from the GoogleCloudMessaging instance and the application context.
     */
    private GCMController sidebarAdapter;


    /**
     * Renders the badge layout off-screen into a bitmap so it can serve as a menu icon. The layout
     * is inflated with no parent and given the background resource. It is measured with
     * UNSPECIFIED specs, so it takes its natural size, laid out at the origin, and its drawing
     * cache is copied. A count of zero hides the counter panel, leaving only the background; any
     * other count is shown as text, e.g. 7 becomes "7".
     */
    private Drawable createBadgeDrawable(int count, int background) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View notificationBadge = factory.inflate(R.layout.badgecount_test, null);
        notificationBadge.setBackgroundResource(background);
        if (count == 0) {
            View counterValuePanel = notificationBadge.findViewById(R.id.counterValuePanel);
            counterValuePanel.setVisibility(View.GONE);
        } else {
            TextView txtCount = (TextView) notificationBadge
                    .findViewById(R.id.txtCount);
            txtCount.setText(count + "");
        }

        // Re-measure it.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        notificationBadge.measure(widthSpec, heightSpec);
        notificationBadge.layout(0, 0, notificationBadge.getMeasuredWidth(), notificationBadge.getMeasuredHeight());

        // Generate a bitmap from the drawing cache of the badge view.
        notificationBadge.setDrawingCacheEnabled(true);
        notificationBadge.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The cache is copied before the next line because turning the drawing cache off releases
        // the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(notificationBadge.getDrawingCache());
        notificationBadge.setDrawingCacheEnabled(false);
        notificationBadge.setVisibility(View.GONE);

        return new BitmapDrawable(getResources(), bitmap);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * When isCloseSomething returns false, back from any page other than index 1 returns to page
     * 1. Only on page 1 does askFinishApp run.
     */
    @Override
    public void onBackPressed() {
        // close the drawer first if it is open

        if(!isCloseSomething()){
            // move to record page
            if(pager.getCurrentItem() != 1)
                pager.setCurrentItem(1);

            // already on the record page
            else
                askFinishApp();
        }
    }
    /**
     * The toolbar, pager and tab strip are built before loadUserInfo runs at the end, because
     * loadUserInfo reads tab 3 from tabStrip and would fail on a null tabStrip.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        dataLoader = new DataLoader();


        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.toolbar_menu_black2);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        });

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), getApplicationContext());

        // create viewpager
        pager = (ViewPager) findViewById(R.id.content);
        pager.setPageMarginDrawable(R.color.black_110);
        // Keeps up to two pages on each side of the current one alive, so with page 1 current,
        // pages 0 to 3 stay created.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);


        // create tab
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(pager);
        // Page 1 is the start page; the back handler and the toolbar logo both return to this same
        // index.
        pager.setCurrentItem(1);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageSelected(int i) {
            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // disable title text
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // create main logo
        ImageView toolbarLogo = (ImageView) findViewById(R.id.main_toolbar_logo);
        toolbarLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);

            }
        });

        sidebarAdapter = new GCMController(GoogleCloudMessaging.getInstance(this), getApplicationContext());

        dataLoader.load();

        setupMiniPlayer();

        // This call runs at startup, and onResume, which follows onCreate, calls loadUserInfo
        // again.
        loadUserInfo();
        Const.setStatic(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // userData must already be set when the menu is built. loadUserInfo calls
        // invalidateOptionsMenu after replacing it, which builds the menu again with the new
        // count.
        menu.findItem(R.id.menu_alarm_item).setVisible(true);
        // For example, a count of 3 draws a badge bitmap showing "3" over the alarm background. A
        // count of 0 or less uses the plain alarm drawable.
        if (AuthUserData.userData.totalNotification > 0) {
            menu.findItem(R.id.menu_alarm_item).setIcon(createBadgeDrawable(AuthUserData.userData.totalNotification, R.drawable.toolbar_alarm_black));
        } else {
            // if newAlarm is 0, set general icon
            menu.findItem(R.id.menu_alarm_item).setIcon(getResources().getDrawable(R.drawable.toolbar_alarm_black));
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onResume() {
        loadUserInfo();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("MainActivity", "onStop from MainActivity");

        // Collects the request tags to cancel on stop; a request queued elsewhere under another
        // tag is not named here.
        List<Object> tagList = new ArrayList<Object>();
        tagList.add("tag_getSession");
        tagList.add("tag_getSingleRecord");
        RequestManager.cancelRequestQueue(tagList);


    }

    /**
     * Reads the fourth tab's view (index 3), so tabStrip must already be set up. The online path
     * replaces the user from the server reply. The offline path keeps the current
     * AuthUserData.userData, saves it and opens any pending screen at once. In both cases the
     * isAuthUser check that decides whether the navigation drawer is built runs right away, before
     * any server reply arrives.
     */
    public void loadUserInfo() {

        ImageView myImage = (ImageView) tabStrip.getTab(3);


        // get updated information from server
        if (Utils.isOnline(activity)) {
            // When online, the server copy replaces the signed-in user and is saved before any pending screen opens.
            Network.getSession(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    try {

                        // The reply must hold a "user" object; without it getJSONObject throws and
                        // the catch falls back to isAuthUser.
                        JSONObject profileObj = result.getJSONObject("user");

                        AuthUserData.userData = new UserData(profileObj);
                        AuthUserData.savePreferenceData(activity.getApplication());
                        invalidateOptionsMenu();

                        // The mypage fallback in openPendingScreen reads idname from the user set
                        // just above.
                        openPendingScreen();

                    } catch (JSONException e) {
                        e.getStackTrace();
                        isAuthUser();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // when got any errors, create login activity
                    Intent newIntent = new Intent(MainActivity.this, SplashActivity.class);
                    startActivity(newIntent);
                    // finish follows startActivity so that back from the splash screen does not
                    // return to this screen.
                    activity.finish();
                }
            });

        }else {
            // Offline, the current userData is saved as it stands, without a server refresh.
            AuthUserData.savePreferenceData(getApplication());
            openPendingScreen();
        }


        if(isAuthUser())
            setupNavDrawer();
    }

    /**
     * Opens the app-link screen recorded in Const and then clears it, so it opens only once.
     * APPLINK_TARGET must not be null, since equals is called on it.
     */
    public void openPendingScreen(){
        // Only "player" and "mypage" open a screen. Every path, including any other target value,
        // ends in Const.resetAppLink.
        if(Const.APPLINK_TARGET.equals("player")) {
            if(Const.APPLINK_RECORD != null) {
                // The record id is passed now because clearPending runs at the end of this method,
                // before the response arrives. The callback reads nothing from Const.
                Network.getSingleRecord(Const.APPLINK_RECORD, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            RecordData pendingPlayItem = new RecordData(object);
                            // Playback starts only when nothing is playing, so a link does not
                            // replace a record already playing. The full player still opens for
                            // the linked record in either case.
                            if(TorreVioApplication.playerService.getCurrentPlaying() == null){
                                TorreVioApplication.playerService.setSingleRecord(pendingPlayItem);
                                TorreVioApplication.playerService.play();
                            }
                            Intent intent = new Intent(MainActivity.this, PlayerFullActivity.class);
                            intent.putExtra("recordData", pendingPlayItem);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.getStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }else {
                // Without a record id, the full player opens for the record currently playing, and
                // nothing opens when none is.
                Intent intent = new Intent(this, PlayerFullActivity.class);
                RecordData target = TorreVioApplication.playerService.getCurrentPlaying();
                if (target != null) {
                    intent.putExtra("recordData", target);
                    startActivity(intent);
                }
            }
        }else if(Const.APPLINK_TARGET.equals("album")) {

        }else if(Const.APPLINK_TARGET.equals("mypage")){
            Intent myPageMain = new Intent(this, MyPageActivity.class);
            // An idname from the link takes priority; otherwise the signed-in user's own page
            // opens. APPLINK_POSITION is passed in both cases.
            if(Const.APPLINK_IDNAME != null) {
                myPageMain.putExtra("idname", Const.APPLINK_IDNAME);
            }else {
                myPageMain.putExtra("idname", AuthUserData.userData.idname);
            }
            myPageMain.putExtra("position", Const.APPLINK_POSITION);
            startActivity(myPageMain);
        }
        Const.resetAppLink();
    }
}
