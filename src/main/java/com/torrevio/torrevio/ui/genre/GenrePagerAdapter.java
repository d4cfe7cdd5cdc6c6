/*
 * Supplies the two pages of a genre screen, each a RecordListFragment for the genre id given to
 * the constructor. Page 0 lists records sorted as "hot" and every other position as "new". The
 * page titles come from two string resources, and the length of that array fixes the page count at
 * two.
 */
package com.torrevio.torrevio.ui.genre;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.ui.RecordListFragment;

public class GenrePagerAdapter extends FragmentPagerAdapter {
    /**
     * Replaced in the constructor; getCount returns its length and getPageTitle indexes it
     * directly.
     */
    private String[] TITLES = new String[2];
    private Context mContext = null;
    private int mGenre;

    public GenrePagerAdapter(FragmentManager fm, int genre, Context context) {
        super(fm);

        mGenre = genre;
        mContext = context;

        TITLES = new String[]{context.getString(R.string.main_rank), context.getString(R.string.main_new)};
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        if (position == 0) {
            RecordListFragment frag = new RecordListFragment();
            frag.init(mGenre, "hot", null);
            fragment = frag;
        } else {
            RecordListFragment frag = new RecordListFragment();
            frag.init(mGenre, "new", null);
            fragment = frag;
        }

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
}
