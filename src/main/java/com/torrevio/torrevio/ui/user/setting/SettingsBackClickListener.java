/*
 * Holds the SettingsActivity it was built with and finishes that activity on any click of a view
 * it is registered on.
 */
package com.torrevio.torrevio.ui.user.setting;

import android.view.View;

/**
 * Closes the settings screen with no confirmation.
 */
class SettingsBackClickListener implements View.OnClickListener {
        final SettingsActivity activity;

        SettingsBackClickListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
