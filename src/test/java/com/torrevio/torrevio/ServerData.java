/*
 * Creates test data on the replacement API server by calling the app's own Network methods and
 * waiting on Reply, and searches a screen's view tree for text. Every account gets the password
 * secret1, so logIn can repeat what register did. upload needs a user JSON from register to own
 * the record. The waiting helpers poll through Reply.await, so they run the main looper and fail
 * after its 15-second limit.
 */
package com.torrevio.torrevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.network.Network;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Puts what a test needs on the replacement server through the app's own Network calls, and
 * finds what a screen shows.
 */
public final class ServerData {

    private ServerData() {
    }

    public static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** A new account, whose session the app now holds. */
    public static JSONObject register(String name) {
        Reply<JSONObject> reply = new Reply<>();
        Network.register(newEmail(), "secret1", name, reply, reply);
        try {
            // The answer wraps the account in a user object, and that object, with its _id, email
            // and idname, is what the other helpers and tests read.
            return reply.get().getJSONObject("user");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** A new account that the app is signed in as, the way a login leaves it. */
    public static UserData signIn(String name) {
        try {
            // Stores the account in the field where the app reads its signed-in user; register
            // alone leaves that field as it was.
            AuthUserData.userData = new UserData(register(name));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return AuthUserData.userData;
    }

    /** Logs in again as an account made by register, and signs the app in as it. */
    public static UserData logIn(JSONObject user) {
        try {
            Reply<JSONObject> reply = new Reply<>();
            // The password must match the one register used.
            Network.login(user.getString("email"), "secret1", reply, reply);
            AuthUserData.userData = new UserData(reply.get().getJSONObject("user"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return AuthUserData.userData;
    }

    /** Uploads a small audio file and publishes it as a record of the session user. */
    public static JSONObject upload(JSONObject user, String title, int genre, String... tags) {
        try {
            File audio = File.createTempFile("take", ".wav");
            FileOutputStream out = new FileOutputStream(audio);
            // The file holds only the four bytes RIFF, the start of a WAV header, with no audio
            // after them.
            out.write(new byte[]{'R', 'I', 'F', 'F'});
            out.close();
            Reply<String> file = new Reply<>();
            // The string answer of the file upload is passed into uploadRecord, so the file has to
            // be stored before the record is made.
            Network.uploadMusicFile(audio, file, file);
            Reply<String> record = new Reply<>();
            Network.uploadRecord(title, user.getString("_id"), null, file.get(), "about " + title,
                    new ArrayList<String>(Arrays.asList(tags)), "", genre, "", 1, 1, record, record);
            // The record call answers with JSON text, which is parsed here into the stored record
            // with its _id.
            return new JSONObject(record.get());
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    public static void follow(String userId) {
        Reply<JSONObject> reply = new Reply<>();
        Network.follow(userId, reply, reply);
        reply.get();
    }

    /** Waits until a visible view of the activity shows the text, and gives that view. */
    public static TextView waitForText(Activity activity, String text) {
        return waitForText(activity.getWindow().getDecorView(), text);
    }

    /** Waits until a visible view under root shows the text, and gives that view. */
    public static TextView waitForText(final View root, final String text) {
        final TextView[] found = new TextView[1];
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tree is searched again on every poll because views can be added or replaced
                // while data loads.
                found[0] = find(root, text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    public static TextView find(View view, String text) {
        // A hidden view hides its whole subtree, so nothing below it is searched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matching is by substring, so callers pass text that no other view on the screen
        // contains.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The search is depth-first in child order, and the first match wins.
                TextView child = find(((ViewGroup) view).getChildAt(i), text);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The activity the screen starts next, once it has started one. */
    public static String nextScreen(final Activity activity) {
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeking leaves the intent in place so that getNextStartedActivity below can take
                // it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
