/*
 * Supplies the six tabs of the user page, titled from string resources, and creates a distinct
 * fragment type for each position. Every fragment it creates is remembered in a sparse array keyed
 * by page position. When a listener has been set, the fragment is also given that listener, so its
 * list scrolls reach MyPageActivity. The activity reads the array on page changes, so
 * setTabHolderScrollingContent has to be called before the adapter builds any page.
 */
package com.torrevio.torrevio.ui.mypage;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.lib.ScrollTabHolder;
import com.torrevio.torrevio.lib.ScrollTabHolderFragment;

public class MyPagePagerAdapter extends FragmentPagerAdapter {
    private final String TAG = MyPagePagerAdapter.class.getSimpleName();

    private String[] TITLES = new String[6];
    private ScrollTabHolderFragment fragment = null;

    private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
    private ScrollTabHolder mListener;

    public MyPagePagerAdapter(FragmentManager fm, Context mContext) {
        super(fm);
        // Titles come from the context at construction, and their count drives getCount. The title
        // list and the getItem cases therefore have to stay at six together.
        TITLES = new String[] {
                mContext.getString(R.string.mypage_profile),
                mContext.getString(R.string.mypage_record),
                mContext.getString(R.string.mypage_album),
                mContext.getString(R.string.mypage_like),
                mContext.getString(R.string.mypage_fan),
                mContext.getString(R.string.mypage_my_artist)
        };
    }

    public void setTabHolderScrollingContent(ScrollTabHolder listener) {
        mListener = listener;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Each case casts to ScrollTabHolderFragment, so every tab fragment type must extend it.
        switch (position) {
            case 0:
                fragment = (ScrollTabHolderFragment) ProfileFragment.newInstance(position);
                break;
            case 1:
                fragment = (ScrollTabHolderFragment) RecordFragment.newInstance(position);
                break;
            case 2:
                fragment = (ScrollTabHolderFragment) AlbumFragment.newInstance(position);
                break;
            case 3:
                fragment = (ScrollTabHolderFragment) LikeFragment.newInstance(position);
                break;
            case 4:
                fragment = (ScrollTabHolderFragment) FanFragment.newInstance(position);
                break;
            case 5:
                fragment = (ScrollTabHolderFragment) MyArtistFragment.newInstance(position);
                break;
        }

        // The map holds the instance returned here. FragmentPagerAdapter calls getItem only when
        // the FragmentManager has no fragment for that position.
        mScrollTabHolders.put(position, fragment);
        // Without a listener the fragment still works, but its scrolls do not move the header.
        if (mListener != null) {
            fragment.setScrollTabHolder(mListener);
        }
        return fragment;
    }

    public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
        return mScrollTabHolders;
    }

}
