/*
 * Runs the app from its splash screen and follows its hand-offs. After the looper settles, an
 * activity that has both started another and is finishing is replaced by the one it started, for
 * at most ten steps. The screen it stops on has its visible texts printed depth-first, and its
 * decor view is drawn into a bitmap and written as a PNG.
 */
package com.torrevio.torrevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrevio.torrevio.ui.login.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host as a person would: the launcher activity, then each screen it hands
 * on to, until one stays. Prints the texts that screen shows and saves a screenshot (the
 * "screenshot" property, target/screen.png by default). Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int step = 0; step < 10; step++) {
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The app stops here when an activity started nothing, or started another but stays
            // open and keeps the screen.
            if (next == null || !activity.isFinishing()) {
                break;
            }
            // The intent names its target by class name, and asSubclass fails the run if that
            // class is not an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        settle();
        System.out.println("== Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The qualifiers make the screen 360 by 640 dp at xhdpi's factor of two, that is 720 by
        // 1280 pixels, and the bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String path = System.getProperty("screenshot", "target/screen.png");
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== Screenshot: " + path);
    }

    /** Lets server replies arrive and be handled on the main thread. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of idling with 100 ms sleeps give server replies about two seconds to
        // arrive, and the final idle handles any that came during the last sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
