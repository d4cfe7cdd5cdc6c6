/*
 * Static helpers that build "TorreVio_"-prefixed log tags and pass messages to android.util.Log.
 * String.valueOf turns a null message or exception message into "null" before it reaches Log. For
 * example, makeLogTag(AudioRecorder.class) gives "TorreVio_AudioRecorder".
 */
package com.torrevio.torrevio.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log with the app's tag convention.
 */
public class Logger {

    public static String makeLogTag(Class<?> cls) {
        return "TorreVio_" + cls.getSimpleName();
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
