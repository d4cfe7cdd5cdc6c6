/*
 * Supplies the four ViewPager tabs: three record lists with genre 0 and the sorts "popular", "hot"
 * and "new", and one genre fragment. Every fragment is built once with the adapter and handed back
 * by getItem, and the tab titles come from string resources.
 */
package com.torrevio.torrevio.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.ui.genre.GenreFragment;

public class RecordPagerAdapter extends FragmentPagerAdapter {
	private String[] TITLES = new String[4];

	//fragments
	private GenreFragment genreFragment = new GenreFragment();
	private RecordListFragment popularRecordListFragment = new RecordListFragment();
	private RecordListFragment hotRecordListFragment = new RecordListFragment();
	private RecordListFragment newRecordListFragment = new RecordListFragment();

    public RecordPagerAdapter(FragmentManager fm, Context mContext) {
        super(fm);
        // The titles follow tab order: tab 0 is titled main_hot and shows the "popular" list, tab
        // 1 is main_rank with "hot", and tab 2 is main_new with "new".
        TITLES[0] = mContext.getString(R.string.main_hot);
		TITLES[1] = mContext.getString(R.string.main_rank);
		TITLES[2] = mContext.getString(R.string.main_new);
		TITLES[3] = mContext.getString(R.string.main_genre);

		popularRecordListFragment.init(0, "popular", null);
		hotRecordListFragment.init(0, "hot", null);
		newRecordListFragment.init(0, "new", null);
	}

	@Override
	public Fragment getItem(int position) {
		// Position 3 gives the genre tab, 0 gives popular and 1 gives hot; any other position,
		// including 2, gives the new list.
		return (position ==3)? genreFragment :
				(position == 0)? popularRecordListFragment :
						(position == 1)? hotRecordListFragment:
								newRecordListFragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public int getCount() {
		// The count follows the titles array, so a tab added to getItem needs a title slot as
		// well.
		return TITLES.length;
	}
}
