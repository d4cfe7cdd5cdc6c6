/*
 * Shows the records for one hashtag, read from the "hashtag" intent extra, as two swipeable lists
 * under a shared header. The header slides up as the visible list scrolls. Each list fragment
 * reports scrolling through the ScrollTabHolder callback onScroll, which converts the list
 * position into pixels with getScrollY and moves the header until only the tab bar is left. The
 * options menu shares a link for the tag, and finish plays the reverse slide animation.
 */
package com.torrevio.torrevio.ui.hashtag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.nineoldandroids.view.ViewHelper;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.lib.ScrollTabHolder;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.ui.widget.PagerSlidingTabStrip;

import java.net.URLEncoder;

public class HashtagActivity extends BaseActivity implements ScrollTabHolder, View.OnClickListener {

    private final String TAG = "HashtagActivity";

    private ViewPager mViewPager;
    private View mHeaderView;
    private TextView mHashTag;
    public NetworkImageView mImgCover;

    private HashtagPagerAdapter mPagerAdapter;
    private String tag;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private int mMinHeaderHeight;
    private int mHeaderHeight;
    /**
     * Most negative header translation: minus the header height plus the tab bar height, so the
     * header can slide off by its height less the tab bar. A 300px header with a 48px tab bar
     * gives -252.
     */
    private int mMinHeaderTranslation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception during setup closes the activity rather than leaving it half built.
        try {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            setContentView(R.layout.activity_hashtag);

            tag = getIntent().getStringExtra("hashtag");

            Toolbar toolbar = getActionBarToolbar();
            getSupportActionBar().setTitle("#" + tag);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.toolbar_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            mImgCover = (NetworkImageView) findViewById(R.id.img_hashtag_cover);

            mHashTag = (TextView) findViewById(R.id.txt_hashtag_title);
            mHashTag.setSelected(true);
            mHashTag.setText("#" + tag);

            mHeaderView = findViewById(R.id.header_hashtag);
            mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height_hashtag);
            mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height_hashtag);
            mMinHeaderTranslation = -mMinHeaderHeight + getResources().getDimensionPixelSize(R.dimen.tab_bar_hashtag_height);

            mViewPager = (ViewPager) findViewById(R.id.content);
            mViewPager.setPageMarginDrawable(R.color.black_70);
            // The limit of ten is above the two pages the adapter has, so the pager never destroys
            // either list fragment when tabs change.
            mViewPager.setOffscreenPageLimit(10);
            mPagerAdapter = new HashtagPagerAdapter(getSupportFragmentManager(), getBaseContext(), tag);
            // Set before setAdapter so that each fragment the adapter creates is wired to report
            // its scrolls back to this activity.
            mPagerAdapter.setTabHolderScrollingContent(this);
            mViewPager.setAdapter(mPagerAdapter);

            final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // On a tab change the new page's holder is told to realign. On the first tab
                    // the header is reset to max(0, mMinHeaderTranslation), which is 0 (fully
                    // shown) whenever the header is taller than the tab bar.
                    SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mPagerAdapter.getScrollTabHolders();
                    ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);

                    if (currentHolder != null) {
                        currentHolder.adjustScroll(0);

                        if (mViewPager.getCurrentItem() == 0) {
                            ViewHelper.setTranslationY(mHeaderView, Math.max(0, mMinHeaderTranslation));
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            };

            mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
            mPagerSlidingTabStrip.setViewPager(mViewPager);
            mPagerSlidingTabStrip.setOnPageChangeListener(pageChangeListener);

            mViewPager.setCurrentItem(0);
        } catch(Exception e) {
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupMiniPlayer();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // Only the list on the page being shown moves the header; reports from other pages are
        // ignored. Math.max caps the upward shift: with the numbers above, scrollY 100 gives -100
        // and scrollY 400 gives -252.
        if (mViewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view, firstVisibleItem);
            ViewHelper.setTranslationY(mHeaderView, Math.max(-scrollY, mMinHeaderTranslation));
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
    }

    /**
     * Estimates the scroll distance in pixels from the child at the given position, for which the
     * caller passes the first visible item. It adds the part of that child above the top, one
     * child height per earlier row, and the header height once past the first row. For position 2
     * with top -10, height 200 and header 300 this is 10 + 400 + 300 = 710. A missing child yields
     * 0.
     */
    public int getScrollY(AbsListView view, int pageNumber) {
        View c = view.getChildAt(pageNumber - view.getFirstVisiblePosition());
        if (null == c)
            return 0;

        return -c.getTop() + c.getHeight() * pageNumber + (pageNumber >= 1 ? mHeaderHeight : 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_share_item:
                String mShareUri;

                // The tag is URL-encoded as UTF-8 for the share query; if encoding throws, the raw
                // tag is used instead.
                try {
                    mShareUri = "https://www.musicshare.example/hashtag/tag?q=" + URLEncoder.encode(tag, "UTF-8");
                } catch (Exception e) {
                    mShareUri = "https://www.musicshare.example/hashtag/tag?q=" + tag;
                }

                if (mShareUri != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mShareUri);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void onBackPressed() {
        // When isCloseSomething returns true, the back press does nothing further here.
        boolean isClosed = isCloseSomething();

        if(!isClosed)
            finish();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void finish() {
        super.finish();

        // Runs on every finish, including the toolbar back button and the setup failure path, so
        // leaving always slides the opposite way from entering.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
