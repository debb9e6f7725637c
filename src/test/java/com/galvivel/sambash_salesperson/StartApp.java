/*
 * Runs as a JUnit test so that Robolectric can build the app's activities on the JVM. Native
 * graphics mode makes the decor view draw real pixels into the bitmap that is saved.
 */
package com.galvivel.sambash_salesperson;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README), not a test: launches the manifest's launcher activity in Robolectric as a
 * phone would, follows the activity it hands on to, and saves the screen that shows as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity;
        // Each pass builds the activity named by the current intent and takes the intent that
        // activity started. The loop continues only while the activity has finished itself and
        // handed on. For example, a home screen that sends a logged-out user to login is passed
        // through to the login screen.
        do {
            Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            intent = shadowOf(activity).getNextStartedActivity();
        } while (activity.isFinishing() && intent != null);

        View screen = activity.getWindow().getDecorView();
        // The size is taken from the decor view after setup(). The target folder must already
        // exist, or FileOutputStream throws. For PNG the quality argument of 100 has no effect,
        // because the format is lossless.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing " + activity.getClass().getSimpleName() + ": target/screen.png");
    }
}
