/*
 * The settings menu screen. It inflates the layout, puts a back arrow on the toolbar and sends
 * clicks on its three buttons to its own onClick. That method starts the profile editor or the
 * notification settings, or logs out, depending on the button's id.
 */
package com.torrevio.torrevio.ui.user.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.ui.BaseActivity;

/**
 * The settings menu: profile, notification settings and log out.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // getActionBarToolbar comes from BaseActivity. The getSupportActionBar call that follows
        // assumes that method has already installed the toolbar as the action bar.
        Toolbar toolbar = getActionBarToolbar();
        getSupportActionBar().setTitle(R.string.navdrawer_item_setting);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        // The back arrow only finishes this activity, which returns to the screen that opened it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The activity is the one listener for all three buttons, so any new button needs both a
        // line here and a case below.
        findViewById(R.id.btn_setting_profile).setOnClickListener(this);
        findViewById(R.id.btn_setting_notification).setOnClickListener(this);
        findViewById(R.id.btn_setting_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views whose ids match no case are ignored.
        switch (v.getId()) {
            case R.id.btn_setting_profile:
                startActivity(new Intent(this, ProfileEditActivity.class));
                break;
            case R.id.btn_setting_notification:
                startActivity(new Intent(this, NotificationSettingActivity.class));
                break;
            case R.id.btn_setting_logout:
                logout();
                break;
        }
    }
}
