/*
 * Keeps one static toast. Each call cancels the previous one before showing the new one, so
 * messages never queue.
 */
package com.torrevio.torrevio.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new message replaces the one still on screen.
 */
public class SingleToast {

    private static Toast mToast;

    public static void show(Context context, String text, int duration) {
        if (mToast != null) {
            mToast.cancel();
        }
        // The application context keeps the stored toast from holding on to an activity.
        mToast = Toast.makeText(context.getApplicationContext(), text, duration);
        mToast.show();
    }
}
