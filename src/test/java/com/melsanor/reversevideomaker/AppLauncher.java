/*
 * Drives a cold start of the app under Robolectric. It launches the activity behind the package's
 * launch intent, lets the splash's delays run on the paused main looper, and follows each started
 * activity until the dashboard, then renders the window into a PNG. Native graphics mode is what
 * makes the drawn bitmap hold real pixels.
 */
package com.melsanor.reversevideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melsanor.reversevideomaker.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric: mvn -q test -Dtest=AppLauncher
 * It launches the manifest's launcher activity, taps Start on a first run as a user would, follows
 * each activity the app starts until the dashboard shows, and saves target/screenshots/dashboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.melsanor.reversevideomaker");
        String name = launcher.getComponent().getClassName();
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        System.out.println("SCREEN " + activity.getClass().getSimpleName());
        // 1.6 seconds of looper time lets the splash settle, so the Start button's visibility
        // tells a first run from a returning one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        draw(activity);
        View start = activity.findViewById(R.id.layoutStart);
        if (start.getVisibility() == View.VISIBLE) {
            System.out.println("First run: tapping Start");
            start.performClick();
        } else {
            // The splash's own timer moves a returning user on, so six seconds are run before
            // looking for the started activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        }
        while (!(activity instanceof MainActivity)) {
            // getNextStartedActivity removes the intent it returns, so each pass builds the next
            // screen in the chain.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("SCREEN " + activity.getClass().getSimpleName());
        }
        shadowOf(Looper.getMainLooper()).idle();
        File out = new File("target/screenshots/dashboard.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            draw(activity).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Dashboard screenshot: " + out.getAbsolutePath());
    }

    private static Bitmap draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The decor's size comes from the configured qualifiers: 360 by 640 dp at xhdpi's density
        // of 2 gives a 720 by 1280 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }
}
