/*
 * Builds the two RecordListInTagFragment pages for one hashtag, page 0 sorted "hot" and the other
 * "new". Each created page is kept in a sparse array keyed by position, which the hosting activity
 * reads on tab changes to find that page's ScrollTabHolder. A listener set through
 * setTabHolderScrollingContent is attached to each page as it is created, so that page's scrolls
 * reach the activity.
 */
package com.torrevio.torrevio.ui.hashtag;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.lib.ScrollTabHolder;
import com.torrevio.torrevio.lib.ScrollTabHolderFragment;

public class HashtagPagerAdapter extends FragmentPagerAdapter {
    private String[] TITLES = new String[2];
    /**
     * Holds only the most recently created page, since each getItem call overwrites it.
     */
    private ScrollTabHolderFragment fragment = null;
    private ScrollTabHolder mListener;
    private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders = new SparseArrayCompat<>();
    private String mTag;

    public HashtagPagerAdapter(FragmentManager fm, Context context, String tag) {
        super(fm);

        TITLES = new String[] { context.getString(R.string.main_hot), context.getString(R.string.main_new) };
        mTag = tag;
    }

    /**
     * Must be called before the pager first asks for items. Pages created before then get no
     * listener.
     */
    public void setTabHolderScrollingContent(ScrollTabHolder listener) {
        mListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        if(position == 0)
            fragment = (ScrollTabHolderFragment) RecordListInTagFragment.newInstance(position, mTag, "hot");
        else
            fragment = (ScrollTabHolderFragment) RecordListInTagFragment.newInstance(position, mTag, "new");

        // A later getItem call for the same position replaces the earlier entry.
        mScrollTabHolders.put(position, fragment);

        if (mListener != null)
            fragment.setScrollTabHolder(mListener);

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
        return mScrollTabHolders;
    }
}
