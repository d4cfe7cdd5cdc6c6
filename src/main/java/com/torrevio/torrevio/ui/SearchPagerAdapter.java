/*
 * Provides two search tabs, records at position 0 and users at every other position, that share
 * one query. getItem builds each fragment on its first request and calls init on it every time.
 * setQuery passes the query to both fragments, so both must have been requested through getItem
 * before it runs, or it hits a null field.
 */
package com.torrevio.torrevio.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torrevio.torrevio.R;

public class SearchPagerAdapter extends FragmentPagerAdapter {
	private String[] TITLES = new String[2];
	private Context mContext;

	private SearchUserFragment userFragment;
	private SearchRecordFragment recordFragment;

    public SearchPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        TITLES[0] = context.getString(R.string.search_record);
		TITLES[1] = context.getString(R.string.search_user);
	}

	/**
	 * The record tab gets the query first, then the user tab.
	 */
	public void setQuery(String query){
		recordFragment.setQuery(query);
		userFragment.setQuery(query);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position){
			case 0:
				if(recordFragment == null) {
					recordFragment = new SearchRecordFragment();
				}
				// Because init runs on every getItem call, each call gives the record fragment a
				// fresh controller.
				recordFragment.init();
				fragment = recordFragment;
				break;
			default:
				if(userFragment == null) {
					userFragment = new SearchUserFragment();
				}
				userFragment.init();
				fragment = userFragment;
				break;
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
