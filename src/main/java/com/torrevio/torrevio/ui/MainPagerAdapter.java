/*
 * Supplies the main screen's four tabs, pairing each page position with a fragment and with a tab
 * icon that PagerSlidingTabStrip draws. The icon array sets the page count, so adding a tab means
 * extending that array and the position mapping in getItem together.
 */
package com.torrevio.torrevio.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.ui.widget.PagerSlidingTabStrip;

public class MainPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

    private Context mContext;
    private int[] ICONS = new int[3];
    /**
     * One instance of each tab fragment is created along with the adapter and returned every time
     * its position is requested.
     */
    private MainNewsfeedTabFragment newsfeedTabFragment = new MainNewsfeedTabFragment();
    private MainRecordTabFragment recordTabFragment = new MainRecordTabFragment();
    private MainNotificationTabFragment notificationTabFragment = new MainNotificationTabFragment();
    private MainUserTabFragment userTabFragment = new MainUserTabFragment();

    public MainPagerAdapter(FragmentManager fm, Context mContext) {
        super(fm);
        this.mContext = mContext;
        ICONS = new int[] {
            R.drawable.tab_main_newsfeed,
            R.drawable.tab_main_record,
            R.drawable.tab_main_user,
            R.drawable.tab_main_alarm
        };
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0, 1 and 2 give newsfeed, record and user; any other position, here 3, gives
        // notifications, matching the icon order.
        return position == 0 ? newsfeedTabFragment : (position == 1 ? recordTabFragment : (position == 2 ? userTabFragment : notificationTabFragment));
    }

    @Override
    public int getPageIconResId(int position) {
        return ICONS[position];
    }

    @Override
    public int getCount() {
        return ICONS.length;
    }

}
