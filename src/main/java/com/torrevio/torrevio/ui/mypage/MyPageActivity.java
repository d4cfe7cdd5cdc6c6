/*
 * Shows a user's profile page: a collapsing header with cover, avatar, name, counts and a follow
 * button, above a tabbed pager of that user's content. onCreate reads the idname and the starting
 * tab from the intent, then asks Network.getMyPage for the user. Only the response handler builds
 * UserData, fills the header and creates the pager, so the tab fragments, which read the public
 * mUserData field, exist only after that field is set. Each tab fragment forwards its list scrolls
 * to onScroll, which slides the header up by the list's scroll offset until only the tab bar stays
 * visible. An exception during setup or an unparseable response closes the screen through finish,
 * which also plays the reverse slide animation.
 */
package com.torrevio.torrevio.ui.mypage;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.nineoldandroids.view.ViewHelper;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.lib.ScrollTabHolder;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.ui.etc.FullSizeImageActivity;
import com.torrevio.torrevio.ui.upload.DialogUploadFragment;
import com.torrevio.torrevio.ui.user.setting.SettingsActivity;
import com.torrevio.torrevio.ui.widget.PagerSlidingTabStrip;
import com.torrevio.torrevio.model.images.RoundedCornerNetworkImageView;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPageActivity extends BaseActivity implements
        ScrollTabHolder, View.OnClickListener {
    private final String TAG = MyPageActivity.class.getSimpleName();

    private View mHeaderView;
    /**
     * Idname taken from the launching intent; onCreateOptionsMenu also uses it to decide whether
     * the settings item is shown.
     */
    public String mStrIdname;
    /**
     * Set by the getMyPage response. Tab fragments read it in their onCreate, so it must be
     * non-null before the pager adapter is attached.
     */
    public UserData mUserData;

    private NetworkImageView imgCover;
    private RoundedCornerNetworkImageView imgProfile;
    private TextView mUserName, mListen, mFan, mIdname;
    private Button mIsFan;

    private int mMinHeaderHeight;
    private int mHeaderHeight;
    /**
     * Lowest translation the header may reach: minus the header height plus the tab bar height.
     * With a 300px header and a 48px tab bar the header stops at -252px, and the tabs stay on
     * screen.
     */
    private int mMinHeaderTranslation;

    private ViewPager mViewPager;
    private MyPagePagerAdapter mPagerAdapter;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // Entry slide animation; the finish override plays the mirrored pair on exit.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            setContentView(R.layout.activity_mypage);
            mStrIdname = this.getIntent().getStringExtra("idname");
            // Tab to open first, defaulting to the first tab. It is applied only after the adapter
            // exists, at the end of the response handler.
            final int position = this.getIntent().getIntExtra("position", 0);
            Toolbar toolbar = getActionBarToolbar();
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.toolbar_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MyPageActivity.this.finish();
                }
            });

            imgCover = (NetworkImageView) findViewById(R.id.img_mypage_cover);
            imgCover.setDefaultImageResId(R.drawable.cover_default);
            imgProfile = (RoundedCornerNetworkImageView) findViewById(R.id.img_mypage_profile);
            imgProfile.setDefaultImageResId(R.drawable.profile_default);
            imgProfile.setOnClickListener(this);

            mUserName = (TextView) findViewById(R.id.txt_file_title);
            mListen = (TextView) findViewById(R.id.txt_mypage_listen);
            mFan = (TextView) findViewById(R.id.txt_mypage_fan);
            mIdname = (TextView) findViewById(R.id.txt_user_idname);
            mIsFan = (Button) findViewById(R.id.btn_mypage_fan);
            // Hidden until the response shows whose page this is.
            mIsFan.setVisibility(View.INVISIBLE);

            mHeaderView = findViewById(R.id.header);
            mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_with_action_bar_height);
            mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_with_action_bar_height);
            mMinHeaderTranslation = -mMinHeaderHeight + getResources().getDimensionPixelSize(R.dimen.tab_bar_height);



            // 유저 마이페이지 정보 입력
            final MyPageActivity activity = this;
            // Everything that depends on the user record, including the pager, is built inside
            // this success callback.
            Network.getMyPage(mStrIdname, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    JSONObject data;

                    try {
                        // A missing or malformed user object throws here and leaves mUserData
                        // null, which the finally block turns into closing the screen.
                        data = response.getJSONObject("user");
                        mUserData = new UserData(data);
                    } catch (JSONException e) {
                        e.getStackTrace();
                        Logger.debug(TAG, e.toString());

                    } finally {
                        if (mUserData == null) {
                            // an unreadable page closes the screen, as a failed setup does
                            finish();
                            return;
                        }
                        mUserName.setText(String.valueOf(mUserData.name));
                        mIdname.setText("@" + mUserData.idname);
                        setListen(mUserData.totalHit);
                        setFan(mUserData.totalFollower);

                        // 프로필 이미지 받아오기위한 처리
                        String profile = mUserData.profile;
                        profile = Network.getBaseUrlWithSuffix(Utils.encodeUrl(profile));
                        imgProfile.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(profile)), ImageCacheManager.getInstance().getImageLoader());

                        String cover = mUserData.cover;
                        cover = Network.getBaseUrlWithSuffix(Utils.encodeUrl(cover));
                        imgCover.setImageUrl(cover, ImageCacheManager.getInstance().getImageLoader());

                        // The comparison is against the logged-in user held in AuthUserData, so
                        // the follow button is shown only on other users' pages.
                        if(mUserData.userID.equals(AuthUserData.userData.userID)) {
                            // MyPage == me
                            mIsFan.setVisibility(View.INVISIBLE);
                        }
                        else{
                            mIsFan.setVisibility(View.VISIBLE);
                        }
                        // Styles the button from isFan even while it is hidden, and refreshes the
                        // follower count at the same time.
                        setFanBtn(mIsFan);
                        mIsFan.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The button is restyled and the user.update broadcast is sent
                                // locally only when clickFollow returns true; otherwise nothing on
                                // screen changes.
                                if(mUserData.clickFollow()){
                                    setFanBtn(mIsFan);
                                    Intent intent = new Intent("com.torrevio.torrevio.broadcast.user.update");
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                }
                            }
                        });



                        mViewPager = (ViewPager) findViewById(R.id.content);
                        mViewPager.setPageMarginDrawable(R.color.black_70);
                        // A limit of 10 exceeds the six tabs, so every tab fragment that has been
                        // created stays alive and keeps its list and scroll position while the
                        // user swipes.
                        mViewPager.setOffscreenPageLimit(10);
                        mPagerAdapter = new MyPagePagerAdapter(getSupportFragmentManager(), getBaseContext());
                        // Registers this activity as the scroll listener that getItem hands to
                        // each fragment. It must come before setAdapter so that the first pages
                        // created receive it.
                        mPagerAdapter.setTabHolderScrollingContent(MyPageActivity.this);
                        mViewPager.setAdapter(mPagerAdapter);

                        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Looks up the newly selected page's holder in the adapter's
                                // sparse array and asks it to report its scroll again, so the
                                // header matches that page's list.
                                SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mPagerAdapter.getScrollTabHolders();
                                ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);
                                if(currentHolder != null) {
                                    currentHolder.adjustScroll(0);
                                    if (mViewPager.getCurrentItem() == 0) {
                                        // On the first tab the header is reset to translation 0
                                        // whenever mMinHeaderTranslation is negative, which is the
                                        // case whenever the tab bar is shorter than the header.
                                        ViewHelper.setTranslationY(mHeaderView, Math.max(0, mMinHeaderTranslation));
                                    }
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {
                            }
                        };

                        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
                        mPagerSlidingTabStrip.setViewPager(mViewPager);
                        // Page changes are observed through the tab strip rather than directly on
                        // the ViewPager.
                        mPagerSlidingTabStrip.setOnPageChangeListener(pageChangeListener);

                        // Jumps to the tab requested in the intent once the tabs and the listener
                        // are wired.
                        mViewPager.setCurrentItem(position);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {}
            });

        }catch(Exception e){

            // Any failure while building the screen closes it rather than leaving a half-filled
            // page.
            finish();

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.img_mypage_profile:

                // Tapping the avatar before the response arrives does nothing, because mUserData
                // is still null.
                if(mUserData != null) {
                    Intent i = new Intent(this, FullSizeImageActivity.class);
                    i.putExtra("title", mUserData.name);
                    // Passes the viewer the same encoded, base-prefixed form of the profile path
                    // that the header uses.
                    i.putExtra("url", Network.getBaseUrlWithSuffix(Utils.encodeUrl(mUserData.profile)));
                    startActivity(i);
                }
                break;

        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called once the content view set in onCreate is in place.
        setupMiniPlayer();
    }

    /**
     * Left empty because the activity only receives scrolls; each fragment's own adjustScroll does
     * the re-syncing.
     */
    @Override
    public void adjustScroll(int scrollHeight) {
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // Only the visible tab moves the header; scrolls reported by offscreen pages are ignored.
        if (mViewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view, firstVisibleItem);
            // The header follows the list up by scrollY, clamped at mMinHeaderTranslation.
            // Scrolling 100px moves it to -100; scrolling 400px with a -252 minimum stops it at
            // -252.
            ViewHelper.setTranslationY(mHeaderView, Math.max(-scrollY, mMinHeaderTranslation));
        }
    }

    /**
     * Estimates the list's scroll offset from its first visible row, assuming every row has that
     * row's height.
     */
    public int getScrollY(AbsListView view, int firstVisibleItem) {
        // Child views are indexed from the first visible position, so the row is found by
        // subtracting that position. The method returns 0 when the row has no view yet.
        View c = view.getChildAt(firstVisibleItem - view.getFirstVisiblePosition());
        if (c == null) {
            return 0;
        }
        int top = c.getTop();
        // Example: rows 100px tall, firstVisibleItem 2 and top -30 give 30 + 200 = 230.
        // mHeaderHeight is then added because a row past the first is at the top.
        int scrollY = -top + firstVisibleItem * c.getHeight();
        if (firstVisibleItem >= 1) {
            scrollY += mHeaderHeight;
        }
        return scrollY;
    }

    /* ActionBar Menu Click Event-----------------------------------*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_mypage, menu);

        // 로그인 유저의 마이페이지인지 아닌지 체크
        if(!mStrIdname.equals(AuthUserData.userData.idname)){
            MenuItem setting = menu.findItem(R.id.menu_more_setting_item);
            setting.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_recording_item:
                DialogFragment newFragment = DialogUploadFragment.newInstance();
                newFragment.show(getFragmentManager(), "dialog");
                break;

            case R.id.menu_more_setting_item:
                Intent intent = new Intent(MyPageActivity.this, SettingsActivity.class);
                startActivity(intent);
                break;
            default:
                // Items not handled here go to the base activity, and its return value is passed
                // on.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Back first lets isCloseSomething close something that is open; the screen closes only
        // when it returns false.
        if(!isCloseSomething()) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path goes through finish, so each one plays the reverse slide.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void setBackground(Button btn, Drawable drawable){
        // View.setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            btn.setBackgroundDrawable(drawable);
        } else {
            btn.setBackground(drawable);
        }
    }

    /**
     * Requires mUserData. Besides restyling the button, it shows totalFollower again so the count
     * tracks a follow or unfollow.
     */
    public void setFanBtn(Button tv){
        setFan(mUserData.totalFollower);
        if(mUserData.isFan){
            setBackground(tv, getResources().getDrawable(R.drawable.button_default_blue));
            tv.setText(R.string.is_fan_true);
        }
        else{
            setBackground(tv, getResources().getDrawable(R.drawable.button_default_gray));
            tv.setText(R.string.is_fan_false);
        }
    }

    /**
     * Both counters are shown through Utils.coolFormat rather than as raw integers.
     */
    public void setListen(int l){
        mListen.setText(Utils.coolFormat(l));
    }

    public void setFan(int l){
        mFan.setText(Utils.coolFormat(l));
    }

}
