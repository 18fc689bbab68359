/*
 * A Robolectric run of the real launch path. It resolves the manifest's launcher intent and builds
 * each activity through its lifecycle. It then moves the main looper clock past the splash delay,
 * taps the start image and follows the intent that tap fires. Each stage's decor view is drawn
 * into a PNG under target/, so a wrong screen shows up in the images as well as in exceptions.
 */
package com.obnorix.apps.documentscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app in its host as a user would (README: the start command): the manifest's
 * launcher activity, the 4 s splash, Start, and writes a PNG of each screen to target/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, which then fails in start on
        // getComponent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = start(launch, "1-splash");
        // Robolectric's paused looper runs posted work only when told to. Moving the clock 4 s
        // ahead runs everything posted with a delay of up to 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        snapshot(splash, "2-splash-ready");
        splash.findViewById(R.id.imgStart).performClick();
        // getNextStartedActivity gives null if the tap started nothing, and start then fails.
        Activity home = start(shadowOf(splash).getNextStartedActivity(), "3-home");
        System.out.println("Showing: " + home.getClass().getSimpleName());
    }

    private Activity start(Intent intent, String name) throws Exception {
        // Loads the target class by name, so any activity the intent names can be built without
        // referring to it at compile time.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, post-create, resume and visible before
        // it is returned.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        snapshot(activity, name);
        return activity;
    }

    private void snapshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // createBitmap throws when either side is zero, as it would be for a view that was never
        // measured.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist.
        String file = "target/" + name + "-" + activity.getClass().getSimpleName() + ".png";
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }
}
