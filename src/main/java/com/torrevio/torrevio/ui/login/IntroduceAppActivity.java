/*
 * Runs the first-run introduction as a pager of IntroFragment pages with a start button. Pressing
 * start stores the intro flag, opens SplashActivity and closes this screen, so back does not
 * return to the intro. Both opening and closing skip the window animation.
 */
package com.torrevio.torrevio.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.lib.SharedPreference;

/**
 * The first-run introduction: the intro pages, then the start button, which marks the intro as
 * seen and hands over to the splash screen's login routing.
 */
public class IntroduceAppActivity extends FragmentActivity {

    /**
     * Pages 0 through 6, one IntroFragment each.
     */
    private static final int PAGES = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_introduce_app);

        ViewPager pager = (ViewPager) findViewById(R.id.intro_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return IntroFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return PAGES;
            }
        });

        findViewById(R.id.btn_intro_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before SplashActivity starts, so the flag is already saved when the
                // splash screen runs.
                SharedPreference.putSharedPreference(getApplicationContext(), "intro", "done");
                startActivity(new Intent(IntroduceAppActivity.this, SplashActivity.class));
                // Finishing removes the intro from the back stack.
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
