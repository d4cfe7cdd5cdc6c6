/*
 * Receives a header height to adjust to, and list scroll events tagged with a page position.
 */
package com.torrevio.torrevio.lib;

import android.widget.AbsListView;

public interface ScrollTabHolder {
    public void adjustScroll(int headerHeight);
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
