/*
 * A horizontally scrolling strip of tabs bound to a ViewPager. setViewPager takes over the pager's
 * page-change listener: it marks the selected tab and forwards every event to an optional
 * delegate. notifyDataSetChanged rebuilds one tab per page, either an icon or a title depending on
 * the adapter, and wires each tab's click to select its page. select keeps the selected state and
 * the highlight background on exactly one tab.
 */
package com.torrevio.torrevio.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager: an icon per page when the adapter is an IconTabProvider, else the
 * page title. The selected tab is marked, and a tap selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Implemented by the pager's adapter to get icon tabs instead of title tabs.
     */
    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    /**
     * The background colour behind the selected tab; other tabs are transparent.
     */
    private static final int SELECTED_COLOR = 0x331E88E5;

    private final LinearLayout mTabsContainer;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegate;
    private boolean mShouldExpand = true;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport makes the container stretch to the strip's width when the tabs are
        // narrower, which weighted tabs need to share the space.
        setFillViewport(true);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // This replaces any listener already on the pager. Outside code must listen through
        // setOnPageChangeListener on the strip, which receives every event after the strip has
        // handled it.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mDelegate != null) mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (mDelegate != null) mDelegate.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegate != null) mDelegate.onPageScrollStateChanged(state);
            }
        });
        // setViewPager must come after the pager has its adapter, since the rebuild reads its
        // count.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegate = listener;
    }

    /** Whether the tabs share the strip's width (the default) or each takes its own width. */
    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        // Before a pager is set there is nothing to rebuild. The flag is then used by the first
        // rebuild.
        if (mPager != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * All tabs are discarded and recreated, so call this after the adapter's count, titles or
     * icons change. It needs a pager with an adapter.
     */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        int count = mPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            View tab;
            if (mPager.getAdapter() instanceof IconTabProvider) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(((IconTabProvider) mPager.getAdapter()).getPageIconResId(i));
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // 8 dp of padding on every side, converted with the screen density.
                int pad = (int) (8 * getResources().getDisplayMetrics().density);
                icon.setPadding(pad, pad, pad, pad);
                tab = icon;
            } else {
                TextView text = new TextView(getContext());
                text.setText(mPager.getAdapter().getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                tab = text;
            }
            // The loop index is copied into a final variable so that each click listener keeps its
            // own page.
            final int position = i;
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Expanded tabs get width 0 and weight 1, so they split the width equally. Otherwise
            // each tab wraps its content, and the strip scrolls when they overflow.
            mTabsContainer.addView(tab, mShouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // New tabs start unselected, so the pager's current page is marked again.
        select(mPager.getCurrentItem());
    }

    /**
     * ViewGroup.getChildAt returns null for a position with no tab.
     */
    public View getTab(int position) {
        return mTabsContainer.getChildAt(position);
    }

    private void select(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View tab = mTabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            // A position with no tab clears the mark from every tab.
            tab.setBackgroundColor(i == position ? SELECTED_COLOR : Color.TRANSPARENT);
        }
    }
}
