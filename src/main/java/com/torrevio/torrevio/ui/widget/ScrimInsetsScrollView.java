/*
 * A ScrollView subclass with the code and layout-inflation constructors; it adds no behaviour of
 * its own.
 */
package com.torrevio.torrevio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The navigation drawer's scrolling panel.
 */
public class ScrimInsetsScrollView extends ScrollView {

    public ScrimInsetsScrollView(Context context) {
        super(context);
    }

    public ScrimInsetsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
