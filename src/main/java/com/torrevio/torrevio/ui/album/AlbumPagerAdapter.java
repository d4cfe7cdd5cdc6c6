/*
 * Supplies AlbumActivity's single pager page, an AlbumRecordFragment, and keeps each fragment it
 * makes by position so the activity can reach it as a ScrollTabHolder. The scroll listener given
 * through setTabHolderScrollingContent is attached when the fragment is created, so it has to be
 * set before the pager asks for its page.
 */
package com.torrevio.torrevio.ui.album;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;

import com.torrevio.torrevio.lib.ScrollTabHolder;
import com.torrevio.torrevio.lib.ScrollTabHolderFragment;

/**
 * AlbumActivity's one page: the album's records.
 */
public class AlbumPagerAdapter extends FragmentPagerAdapter {

    private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
    private ScrollTabHolder mListener;

    public AlbumPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    public void setTabHolderScrollingContent(ScrollTabHolder listener) {
        mListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        ScrollTabHolderFragment fragment = AlbumRecordFragment.newInstance(position);
        // getItem runs only when the FragmentManager has no fragment for the position, so the map
        // holds only the fragments created here.
        mScrollTabHolders.put(position, fragment);
        if (mListener != null) {
            fragment.setScrollTabHolder(mListener);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 1;
    }

    public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
        return mScrollTabHolders;
    }
}
