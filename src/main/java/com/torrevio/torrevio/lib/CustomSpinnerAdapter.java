/*
 * Lets a spinner show a fixed array of labels, each drawn in the given layout, which ArrayAdapter
 * needs to be a TextView.
 */
package com.torrevio.torrevio.lib;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over fixed labels, drawn with the given item layout (a TextView).
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    public CustomSpinnerAdapter(Context context, int resource, String[] items) {
        super(context, resource, items);
    }
}
