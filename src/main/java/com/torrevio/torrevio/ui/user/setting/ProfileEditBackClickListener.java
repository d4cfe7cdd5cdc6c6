/*
 * Finishes the given ProfileEditActivity when its view is clicked, closing the screen without
 * saving anything.
 */
package com.torrevio.torrevio.ui.user.setting;

import android.view.View;

class ProfileEditBackClickListener implements View.OnClickListener {
    final ProfileEditActivity activity;

    ProfileEditBackClickListener(ProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
