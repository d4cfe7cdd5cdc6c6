/*
 * Holds the values of a record being edited, set directly on its package-private fields, and
 * checks them before saving through isValidate, which reads its alert texts from the activity
 * given to the constructor.
 */
package com.torrevio.torrevio.controller;

import android.app.Activity;

import com.torrevio.torrevio.R;

public class EditController {

    Activity mActivity;

    String title;

    int genre;

    int license;

    String description;

    boolean isProcessing;

    String buy;


    String image;
    String file;

    String userID;

    public EditController(Activity activity ) {
        mActivity = activity;
        isProcessing = false;
    }

    // Returns the message for the first invalid field, or null when everything is valid
    public String isValidate() {
        if (title == null || title.isEmpty()) {
            return mActivity.getString(R.string.alert_upload_no_title);
        }

        if (genre == 0) {
            return mActivity.getString(R.string.alert_upload_no_genre);
        }

        // Rejects 0, meaning unset, and anything above 2; e.g. a license of 3 fails with the
        // license alert.
        if (license == 0 || license > 2) {
            return mActivity.getString(R.string.alert_upload_no_license);
        }
        // file is read only after userID passes, so a missing user returns this alert before file
        // is touched.
        if (userID == null || userID.isEmpty() || file.isEmpty()) {
            return mActivity.getString(R.string.alert_upload_try_later);
        }

        return null;
    }


}
