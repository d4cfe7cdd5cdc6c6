/*
 * Base for pager pages that share a scrolling header: the holder given to setScrollTabHolder is
 * kept in mScrollTabHolder for subclasses to call. The onScroll this page receives as a
 * ScrollTabHolder does nothing by default.
 */
package com.torrevio.torrevio.lib;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;

/**
 * A pager page whose list scrolls are reported to the ScrollTabHolder that moves the header.
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // nothing to do here
    }
}
