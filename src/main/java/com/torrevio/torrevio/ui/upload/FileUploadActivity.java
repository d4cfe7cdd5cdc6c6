/*
 * Has no screen of its own. On first creation it opens the system content picker for audio, turns
 * the chosen Uri into a file path and starts UploadActivity with it, then finishes whatever the
 * outcome.
 */
package com.torrevio.torrevio.ui.upload;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Picks an audio file with the system's picker and hands its path to UploadActivity as
 * "filePath". Recordings made in the app are also offered by the recorder's file list.
 */
public class FileUploadActivity extends Activity {

    private static final int PICK_AUDIO = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so recreating the activity while the picker is open doesn't open
        // a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("audio/*");
            startActivityForResult(pick, PICK_AUDIO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_AUDIO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = getPath(data.getData());
            // When no path is found, nothing is uploaded and the activity simply closes.
            if (path != null) {
                Intent upload = new Intent(this, UploadActivity.class);
                upload.putExtra("filePath", path);
                startActivity(upload);
            }
        }
        finish();
    }

    /** A file Uri's own path, or the MediaStore DATA column of a content Uri. */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks the content provider for the file path column; a provider without that column makes
        // getColumnIndexOrThrow throw.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // No row means no path, and the cursor is closed on every way out.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
