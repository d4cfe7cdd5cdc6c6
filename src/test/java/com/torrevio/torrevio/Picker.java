/*
 * Acts as a device media picker for tests. pick registers this provider under the "picker"
 * authority and builds a content Uri whose path query parameter carries the file's absolute path.
 * A query on that Uri answers one row whose DATA column is the path, and openFile opens the same
 * file read-only, so the app can reach the item either way.
 */
package com.torrevio.torrevio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's gallery and music pickers: a picked item's DATA column is its file path, and its
 * content is that file's.
 */
public class Picker extends ContentProvider {

    /** The Uri a picker hands back for the file. */
    public static Uri pick(File file) {
        Robolectric.setupContentProvider(Picker.class, "picker");
        // Uri.encode escapes the slashes and other reserved characters of the path, and
        // getQueryParameter decodes them again in query and openFile.
        return Uri.parse("content://picker/item?path=" + Uri.encode(file.getAbsolutePath()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        // Projection, selection and sort are ignored, so every query gets exactly this one row.
        cursor.addRow(new Object[]{uri.getQueryParameter("path")});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(uri.getQueryParameter("path")), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
