/*
 * Checks where the splash screen sends the user at start-up: to the intro on first run, to login
 * selection once the intro has been finished, and straight to the main screen when a login is
 * stored. It also checks how an app-link URL handed over in the "al_applink_data" extra sets
 * Const.APPLINK_TARGET. Preferences written by one activity within a test are read by the next
 * one, and that order matters.
 */
package com.torrevio.torrevio.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.torrevio.torrevio.Const;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.lib.SharedPreference;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunShowsTheIntro() {
        // With no "intro" preference set, the splash always starts the intro.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroduceAppActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anAppLinkOpensItsTargetAndAShortOrEmptyPathStartsAsUsual() {
        // Each path is paired by index with the target it should give. "/someone/album/12" gives
        // "album", "/someone/album" gives "player", and "/" leaves an empty string.
        String[] links = {"/someone/album/12", "/someone/album", "/"};
        String[] targets = {"album", "player", ""};
        for (int i = 0; i < links.length; i++) {
            Bundle appLink = new Bundle();
            appLink.putString("target_url", "https://www.musicshare.example" + links[i]);
            Intent link = new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", appLink);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
            // Const.APPLINK_TARGET is static and each run of the loop overwrites it, so it is
            // checked right after that run's splash.
            assertEquals(targets[i], Const.APPLINK_TARGET);
            // Even with a link, a first run still goes to the intro.
            assertEquals(IntroduceAppActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theIntroLeadsBackToTheSplashAndIsNotShownAgain() {
        ActivityController<IntroduceAppActivity> shown = Robolectric.buildActivity(IntroduceAppActivity.class).setup();
        // a rotation keeps each page's own image
        IntroduceAppActivity intro = shown.recreate().get();
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" scheme,
        // so position 1 is the second page, which must show intro_img_2.
        Fragment second = intro.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.intro_pager + ":1");
        // Comparing constant states checks that both drawables come from the same resource, not
        // just that an image is present.
        assertEquals(intro.getResources().getDrawable(R.drawable.intro_img_2).getConstantState(),
                ((ImageView) second.getView().findViewById(R.id.img_intro)).getDrawable().getConstantState());
        intro.findViewById(R.id.btn_intro_start).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // Finishing the intro has been recorded, so a new splash skips it and opens login
        // selection.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginSelectActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredLoginSignsInAgainOnTheNextStart() throws Exception {
        String email = SignInTest.newEmail();
        String userId = SignInTest.registerOnServer(email).getJSONObject("user").getString("_id");
        Context app = RuntimeEnvironment.getApplication();
        // "intro" set to "done" skips the intro, and the stored address and password let the
        // splash log in by itself.
        SharedPreference.putSharedPreference(app, "intro", "done");
        SharedPreference.putSharedPreference(app, "loginID", email);
        SharedPreference.putSharedPreference(app, "loginPassword", "secret1");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), SignInTest.nextScreen(splash));
        assertEquals(userId, AuthUserData.userData.userID);
    }
}
