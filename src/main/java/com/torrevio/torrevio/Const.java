/*
 * Holds process-wide static state: enum names for server item types, the pending app-link fields
 * that a link handler fills and the main screen reads, and lookup tables for genres and
 * instruments. The genre and instrument tables start empty and are filled only by setStatic, which
 * reads string and int arrays from resources. It must therefore run once with a Context before any
 * screen reads them. resetAppLink puts the link fields back to their no-link values.
 */
package com.torrevio.torrevio;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * App-wide constants: item types sent by the server, the app-link target read by the main
 * screen, audio file extensions and the genre lists (labels come from resources).
 */
public class Const {

    public enum FEED_TYPE {
        LIKE_RECORD, UPLOAD_RECORD, FOLLOW_USER, CREATE_ALBUM, WRITE_COMMENT_TO_RECORD
    }

    public enum NOTIFICATION_TYPE {
        LIKE_RECORD, UPLOAD_RECORD, TAG_RECORD, FOLLOW_USER, CREATE_ALBUM, WRITE_COMMENT_TO_RECORD, WELCOME
    }

    // app link: "player", "mypage", "album" or "" for none
    public static String APPLINK_TARGET = "";
    public static String APPLINK_RECORD = null;
    public static String APPLINK_IDNAME = null;
    public static String APPLINK_ALBUM = null;
    public static int APPLINK_POSITION = 0;

    /**
     * Sets every link field to the same value its declaration gives, so a later reader sees no
     * pending link.
     */
    public static void resetAppLink() {
        APPLINK_TARGET = "";
        APPLINK_RECORD = null;
        APPLINK_IDNAME = null;
        APPLINK_ALBUM = null;
        APPLINK_POSITION = 0;
    }

    /** Extensions, without the dot, of the files the recorder's list shows. */
    public static final String[] AUDIO_EXTENSION = {"wav", "mp3", "m4a", "aac", "3gp", "ogg"};

    // genres: GENRE_ID[i] is the server's id of GENRE_STRING[i]
    public static final int[] GENRE_ID = {1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * Drawables in the same order as GENRE_ID, so index i gives genre i's image.
     */
    public static final int[] GENRE_RESOURCE_ID = {R.drawable.genre_1, R.drawable.genre_2, R.drawable.genre_3,
            R.drawable.genre_4, R.drawable.genre_5, R.drawable.genre_6, R.drawable.genre_7, R.drawable.genre_8};
    /**
     * Empty until setStatic fills it from R.array.genre.
     */
    public static String[] GENRE_STRING = new String[0];

    // the upload and edit spinners: position 0 asks for a genre (id 0)
    public static String[] SELECT_GENRE_STRING = new String[0];
    public static int[] SELECT_GENRE_ID = new int[0];
    /**
     * Maps a genre id to its position in SELECT_GENRE_ID, so a spinner can be preselected from an
     * id; id 0 maps to position 0.
     */
    public static Map<Integer, Integer> MAP_SELECT_GENRE_ID = new HashMap<>();

    // instruments: INSTRUMENT_CLASS maps class 1, 2, ... to its name, INSTRUMENT_NAME maps each
    // class to its instruments by id, in id order
    public static Map<Integer, String> INSTRUMENT_CLASS = new HashMap<>();
    public static Map<Integer, Map<Integer, String>> INSTRUMENT_NAME = new HashMap<>();

    /**
     * Class numbers are 1-based: resource index i becomes class i + 1, and instrument index i
     * becomes id i + 1, placed under the class that instrument_class_of gives at the same index.
     * The TreeMap keeps each class's instruments in id order.
     */
    public static void setStatic(Context context) {
        String[] classes = context.getResources().getStringArray(R.array.instrument_class);
        for (int i = 0; i < classes.length; i++) {
            INSTRUMENT_CLASS.put(i + 1, classes[i]);
            INSTRUMENT_NAME.put(i + 1, new TreeMap<Integer, String>());
        }
        String[] instruments = context.getResources().getStringArray(R.array.instrument);
        int[] classOf = context.getResources().getIntArray(R.array.instrument_class_of);
        for (int i = 0; i < instruments.length; i++) {
            // Precondition: classOf[i] is a class number from 1 to classes.length, since only
            // those numbers have a map.
            INSTRUMENT_NAME.get(classOf[i]).put(i + 1, instruments[i]);
        }
        GENRE_STRING = context.getResources().getStringArray(R.array.genre);
        // There is one slot more than the genres, because position 0 holds the prompt. Example:
        // with 8 genres the arrays have 9 entries, and genre id 3 sits at position 3, so
        // MAP_SELECT_GENRE_ID maps 3 to 3.
        SELECT_GENRE_STRING = new String[GENRE_STRING.length + 1];
        SELECT_GENRE_ID = new int[GENRE_STRING.length + 1];
        SELECT_GENRE_STRING[0] = context.getString(R.string.select_genre);
        MAP_SELECT_GENRE_ID.put(0, 0);
        for (int i = 0; i < GENRE_STRING.length; i++) {
            SELECT_GENRE_STRING[i + 1] = GENRE_STRING[i];
            SELECT_GENRE_ID[i + 1] = GENRE_ID[i];
            MAP_SELECT_GENRE_ID.put(GENRE_ID[i], i + 1);
        }
    }
}
