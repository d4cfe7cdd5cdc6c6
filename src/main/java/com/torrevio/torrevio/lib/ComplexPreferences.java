/*
 * Wraps one SharedPreferences file so whole objects can be saved as Gson JSON strings and read
 * back. putObject only stages changes in the single editor made at construction, and they reach
 * the file only when commit is called. getObject reads the file directly, so it does not see an
 * uncommitted put and returns null for a missing key.
 */
package com.torrevio.torrevio.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Stores objects in a preference file as Gson JSON.
 */
public class ComplexPreferences {

    private static final Gson GSON = new Gson();

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context, name, mode);
    }

    public void putObject(String key, Object value) {
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, GSON.toJson(value));
        }
    }

    public void commit() {
        editor.commit();
    }

    public <T> T getObject(String key, Class<T> cls) {
        String json = preferences.getString(key, null);
        return json == null ? null : GSON.fromJson(json, cls);
    }
}
