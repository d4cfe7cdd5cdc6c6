/*
 * Shows one album: reads an album ID from the launch intent, fetches the album and fills the
 * header with cover, title, track count and owner name. Only after the response arrives does it
 * build the pager of album tabs and rebuild the options menu, so paging and menu actions depend on
 * mAlbumData being loaded. The header slides up as the current tab's list scrolls, using an
 * estimated scroll offset clamped to the header height. Setup exceptions, request errors and JSON
 * parse failures close the activity, and every exit plays the reverse slide animation.
 */
package com.torrevio.torrevio.ui.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.nineoldandroids.view.ViewHelper;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.lib.ScrollTabHolder;
import com.torrevio.torrevio.model.AlbumData;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumActivity extends BaseActivity implements ScrollTabHolder,
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private final String TAG = "AlbumActivity";
    private ViewPager mViewPager;
    private AlbumPagerAdapter mPagerAdapter;
    private View mHeaderView;
    /**
     * Full header height in pixels, added to the scroll estimate once the first row has scrolled
     * past.
     */
    private int mHeaderHeight;
    private int mMinHeaderHeight;
    /**
     * Negative of the header height; the header's translation is clamped to this, so it can slide
     * fully out of view but no further.
     */
    private int mMinHeaderTranslation;
    private NetworkImageView mImgCover;
    private TextView mAlbumTitle;
    private TextView mTrackCount;
    private TextView mAlbumAuthorName;
    private MenuItem mDeleteItem;
    private MenuItem mEditItem;
    /**
     * Stays null until the album response is parsed; the menu, share, delete and edit actions read
     * it.
     */
    public AlbumData mAlbumData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exceptions thrown while building the screen in this method close the activity instead of
        // leaving it half built.
        try {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            setContentView(R.layout.activity_album);
            // Same extra key that AlbumListAdapter.openAlbumPage puts in the intent.
            String albumID = getIntent().getStringExtra("albumID");

            Toolbar toolbar = getActionBarToolbar();
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.toolbar_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mImgCover = (NetworkImageView) findViewById(R.id.img_album_cover);
            mAlbumTitle = (TextView) findViewById(R.id.txt_album_title);
            mAlbumTitle.setSelected(true);
            mTrackCount = (TextView) findViewById(R.id.txt_stat_count);
            mAlbumAuthorName = (TextView) findViewById(R.id.txt_album_author);
            mHeaderView = findViewById(R.id.header_album);

            // Both heights come from the same dimension, so the header collapses by exactly its
            // full height.
            mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height_album);
            mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height_album);
            mMinHeaderTranslation = -mMinHeaderHeight;

            Network.getSingleAlbum(albumID, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        mAlbumData = new AlbumData(jsonObject);
                        // The cover uses the first thumbnail path, URL-encoded and prefixed with
                        // the base URL.
                        String imgUrl = mAlbumData.thumbnail.get(0);
                        imgUrl = Network.getBaseUrlWithSuffix(Utils.encodeUrl(imgUrl));
                        mImgCover.setImageUrl(imgUrl, ImageCacheManager.getInstance().getImageLoader());
                        mAlbumTitle.setText(mAlbumData.title);
                        mTrackCount.setText(Integer.toString(mAlbumData.tracks));
                        mAlbumAuthorName.setText(mAlbumData.user.name);

                        // Set up the pager once the album data is loaded
                        mViewPager = (ViewPager) findViewById(R.id.content);
                        mViewPager.setPageMarginDrawable(R.color.transparent);
                        // Keeps one page on each side of the current one alive.
                        mViewPager.setOffscreenPageLimit(1);

                        mPagerAdapter = new AlbumPagerAdapter(getSupportFragmentManager(), getBaseContext());
                        // Hands this activity to the adapter as the ScrollTabHolder for the tabs'
                        // scroll callbacks.
                        mPagerAdapter.setTabHolderScrollingContent(AlbumActivity.this);

                        mViewPager.setAdapter(mPagerAdapter);
                        mViewPager.setCurrentItem(0);

                        // The menu is built again, now that the album's owner is known.
                        supportInvalidateOptionsMenu();
                    } catch (JSONException e) {
                        e.getStackTrace();
                        Logger.debug(TAG, e.toString());
                        finish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Logs the error and closes the activity when the album request fails, since
                    // the screen has nothing to show without it.
                    volleyError.getStackTrace();
                    Logger.debug(TAG, volleyError.toString());
                    finish();
                }
            });
        }
        catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after onCreate has set the content view.
        setupMiniPlayer();
    }

    /**
     * Listener for ViewPager page change
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Listener for ViewPager page change
     */
    @Override
    public void onPageSelected(int pagePosition) {
        // Looks up the tab's holder by index within the sparse array and resets its list scroll
        // with adjustScroll(0). On the first page it puts the header back at rest, because max(0,
        // a translation that is zero or negative) is always 0.
        SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mPagerAdapter
                .getScrollTabHolders();
        ScrollTabHolder currentHolder = scrollTabHolders.valueAt(pagePosition);

        if (currentHolder != null) {
            currentHolder.adjustScroll(0);
            if (mViewPager.getCurrentItem() == 0) {
                ViewHelper.setTranslationY(mHeaderView,
                        Math.max(0, mMinHeaderTranslation));
            }
        }
    }

    /**
     * Listener for status changes in child's listview.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount, int pagePosition) {

        // Ignores scroll events from tabs that are not on screen. With a 300 px header, a scrollY
        // of 120 gives a translation of -120, and a scrollY of 500 clamps to -300, fully hidden.
        if (mViewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view, firstVisibleItem);
            ViewHelper.setTranslationY(mHeaderView,
                    Math.max(-scrollY, mMinHeaderTranslation));
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {

    }

    /**
     * Get ListView's current scroll position in pixel.
     */
    public int getScrollY(AbsListView view, int firstVisibleItem) {
        // Converts the adapter position into a child index among the visible rows; if there is no
        // such child, the offset is 0.
        View c = view.getChildAt(firstVisibleItem - view.getFirstVisiblePosition());
        if (c == null) {
            return 0;
        }

        int top = c.getTop();
        int headerHeight = 0;
        if (firstVisibleItem >= 1) {
            headerHeight = mHeaderHeight;
        }

        // Estimates the pixels scrolled as if every row had this row's height: a row height of
        // 200, first visible 3 and top -50 give 50 + 600 + mHeaderHeight.
        return -top + c.getHeight() * firstVisibleItem + headerHeight;
    }

    /**
     * Actionbar menu initialization
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_album, menu);

        // Hidden unless the loaded album's user ID equals the signed-in user's.
        boolean isOwner = mAlbumData != null && mAlbumData.user.userID.equals(AuthUserData.userData.userID);
        mDeleteItem = menu.findItem(R.id.menu_more_delete_item);
        mDeleteItem.setVisible(isOwner);
        mEditItem = menu.findItem(R.id.menu_more_edit_album);
        mEditItem.setVisible(isOwner);

        return true;
    }

    /**
     * Actionbar menu listener
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home : {
                finish();
                break;
            }
            case R.id.menu_share_item : {
                // Sharing needs the loaded album and a non-null share URL; otherwise the tap does
                // nothing.
                String mShareUri = mAlbumData == null ? null : mAlbumData.getShareUrl();
                if(mShareUri != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mShareUri);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
                break;
            }
            case R.id.menu_more_delete_item: {

                final AlbumActivity activity = this;

                AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
                // The dialog is not cancelable, so only Yes or No closes it; Yes hands this
                // activity to deleteAlbum.
                alt_bld.setMessage(getString(R.string.alert_player_remove_ask)).setCancelable(false)
                        .setPositiveButton(getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Action for 'Yes' Button
                                mAlbumData.deleteAlbum(activity);
                            }
                        }).setNegativeButton(getString(R.string.alert_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Action for 'NO' Button
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = alt_bld.create();
                alert.setIcon(R.drawable.ic_launcher);
                alert.show();

                break;
            }
            case R.id.menu_more_edit_album : {
                // The menu shows this item only when the album is loaded and the signed-in user
                // owns it.
                DialogEditAlbumTitleFragment editFragment = DialogEditAlbumTitleFragment.newInstance();
                editFragment.setAlbumID(mAlbumData.albumID);
                editFragment.setActivity(this);
                // Uses the framework fragment manager, while the pager adapter uses the support
                // one.
                editFragment.show(getFragmentManager(), "dialog");
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Back key listener
     */
    @Override
    public void onBackPressed() {
        // If isCloseSomething returns true, the press is consumed and the activity stays open.
        if (isCloseSomething()) return;
        finish();
    }

    @Override
    public void finish() {
        super.finish();

        // Runs after super.finish, so every exit path, including load failures, plays the reverse
        // of the entry slide.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only updates the displayed title; mAlbumData.title keeps the value that was loaded.
     */
    public void refreshTitle(String newTitle) {
        mAlbumTitle.setText(newTitle);
    }
}
