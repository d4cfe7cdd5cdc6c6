/*
 * Reads and writes single strings in the private preference file named by PREF_NAME; reading a
 * missing key returns null.
 */
package com.torrevio.torrevio.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the app's default preference file; a null value removes the key.
 */
public class SharedPreference {

    private static final String PREF_NAME = "torrevio";

    public static String getSharedPreference(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putSharedPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // commit writes synchronously, so the value is stored when the method returns.
        editor.commit();
    }
}
