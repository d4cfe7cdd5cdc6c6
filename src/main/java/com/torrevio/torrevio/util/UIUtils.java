/*
 * Helpers for views that should not be read or focused by accessibility services.
 */
package com.torrevio.torrevio.util;

import android.view.View;

public class UIUtils {

    /** Keeps a decorative view out of the accessibility tree. */
    public static void setAccessibilityIgnore(View view) {
        view.setClickable(false);
        view.setFocusable(false);
        view.setContentDescription("");
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
}
