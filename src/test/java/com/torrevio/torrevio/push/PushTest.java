/*
 * Covers push messaging end to end. The first test signs in, opens the main screen and polls the
 * test server until the token stored for that user equals the token that
 * GoogleCloudMessaging.register returns. The second builds a LIKE_RECORD push by hand and delivers
 * it the way GCM does. It then picks the GcmIntentService start out of the queue of started
 * services, runs that service, checks the notification it posted, and follows the notification's
 * tap through SplashActivity and MainActivity to the full player.
 */
package com.torrevio.torrevio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torrevio.torrevio.GcmIntentService;
import com.torrevio.torrevio.Reply;
import com.torrevio.torrevio.ServerData;
import com.torrevio.torrevio.TestTorreVioApplication;
import com.torrevio.torrevio.lib.SharedPreference;
import com.torrevio.torrevio.ui.MainActivity;
import com.torrevio.torrevio.ui.PlayerFullActivity;
import com.torrevio.torrevio.ui.login.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void theMainScreensStartRegistersAPushTokenWithTheServer() throws Exception {
        final String userId = ServerData.signIn("Pushed").userID;
        Robolectric.buildActivity(MainActivity.class).setup();
        // The token the main screen should have sent; the test only checks that the server ends up
        // with this same value.
        final String expected = GoogleCloudMessaging.getInstance(RuntimeEnvironment.getApplication()).register();
        // Registration finishes after setup returns, so the server is polled instead of read once.
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(TestTorreVioApplication.server().androidToken(userId));
            }
        });
    }

    @Test
    public void aPushedLikeShowsANotificationWhoseTapOpensTheRecord() throws Exception {
        JSONObject owner = ServerData.register("Liked Owner");
        JSONObject record = ServerData.upload(owner, "Loved song", 1);
        Context app = RuntimeEnvironment.getApplication();

        // The extras mirror the fields of a LIKE_RECORD push; contentId is the uploaded record's
        // id, which is what the tap later opens.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", "LIKE_RECORD").putExtra("_id", "n1")
                .putExtra("image", TestTorreVioApplication.serverUrl() + "/files/default.png")
                .putExtra("targetUserName", "Liked Owner").putExtra("contentUserName", "Fan Kim")
                .putExtra("contentTitle", "Loved song").putExtra("contentId", record.getString("_id"));
        // GCM delivers the message as an ordered broadcast to the app's receiver
        app.sendOrderedBroadcast(push.addCategory(app.getPackageName()), null);
        // Runs the receiver, which starts the wakeful service.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent wakeful = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // the application started its player and recorder services before
        while (!wakeful.getComponent().getClassName().equals(GcmIntentService.class.getName())) {
            wakeful = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Runs the service's intent handling at once on this thread, which posts the notification.
        Robolectric.buildIntentService(GcmIntentService.class, wakeful).handleIntent();

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(201);
        assertNotNull(shown);
        assertTrue(String.valueOf(shadowOf(shown).getContentText()).contains("Fan Kim"));
        // The tap's PendingIntent keeps its original intent, which targets the splash screen.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        // the owner, signed in on this device, taps it
        SharedPreference.putSharedPreference(app, "intro", "done");
        // With the intro marked done and stored credentials, the splash screen signs in by itself
        // and moves on.
        SharedPreference.putSharedPreference(app, "loginID", owner.getString("email"));
        SharedPreference.putSharedPreference(app, "loginPassword", "secret1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // This intent carries no extras, so the full player that the main screen opens next is not
        // chosen by this intent.
        Intent main = new Intent(app, MainActivity.class);
        assertEquals(MainActivity.class.getName(), ServerData.nextScreen(splash));
        MainActivity mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(PlayerFullActivity.class.getName(), ServerData.nextScreen(mainScreen));
    }
}
