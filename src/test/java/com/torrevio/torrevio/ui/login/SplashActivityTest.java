package com.torrevio.torrevio.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.torrevio.torrevio.lib.SharedPreference;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunShowsTheIntro() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroduceAppActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theIntroLeadsBackToTheSplashAndIsNotShownAgain() {
        IntroduceAppActivity intro = Robolectric.buildActivity(IntroduceAppActivity.class).setup().get();
        intro.findViewById(com.torrevio.torrevio.R.id.btn_intro_start).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginSelectActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredLoginSignsInAgainOnTheNextStart() throws Exception {
        String email = SignInTest.newEmail();
        String userId = SignInTest.registerOnServer(email).getJSONObject("user").getString("_id");
        Context app = RuntimeEnvironment.getApplication();
        SharedPreference.putSharedPreference(app, "intro", "done");
        SharedPreference.putSharedPreference(app, "loginID", email);
        SharedPreference.putSharedPreference(app, "loginPassword", "secret1");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), SignInTest.nextScreen(splash));
        assertEquals(userId, AuthUserData.userData.userID);
    }
}
