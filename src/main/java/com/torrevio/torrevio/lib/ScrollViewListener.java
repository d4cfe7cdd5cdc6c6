/*
 * Callback that receives an ObservableScrollView's new and previous scroll offsets.
 */
package com.torrevio.torrevio.lib;

public interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
