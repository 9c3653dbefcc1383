/*
 * Robolectric tests of the start-up chain and the dashboard's exits. On a first run the splash
 * waits for Start; otherwise it moves on by itself. Either way it hands off to the full-screen-ad
 * screen, which finishes at once and, for Launch, starts the dashboard with any notification
 * extras. The tests advance the paused main looper by set amounts to pass the splash's timers and
 * use follow to build each started activity.
 */
package com.melsanor.reversevideomaker.activity;

import static com.melsanor.reversevideomaker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.fcm.GCMPreferences;

import com.google.android.material.navigation.NavigationView;
import com.melsanor.reversevideomaker.R;
import com.melsanor.reversevideomaker.firebase.TransLaunchFullAdsActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Splash -> launch hand-off -> dashboard, the exit path, and the more page. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstRunStartsTheDashboardFromStart() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View start = splash.findViewById(R.id.layoutStart);
        // Two seconds of looper time pass before the Start button is expected to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        // The hand-off screen finishes in its own onCreate, so it is already finishing when built.
        Activity launch = follow(splash);
        assertTrue(launch instanceof TransLaunchFullAdsActivity);
        assertEquals("Launch", launch.getIntent().getStringExtra("full_ads_type"));
        assertTrue(launch.isFinishing());
        assertTrue(follow(launch) instanceof MainActivity);
        // Tapping Start records that the first run is over.
        assertFalse(new GCMPreferences(splash).isFirsttime());
    }

    @Test
    public void returningUserMovesOnByItselfWithNotificationExtras() {
        // Clearing the first-time flag makes the splash skip the Start button.
        new GCMPreferences(RuntimeEnvironment.getApplication()).setFirstTime(false);
        Intent notification = new Intent().putExtra("click_type", "deeplink").putExtra("click_value", "app_gallery");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, notification).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Nothing has started after four seconds, yet one more second is enough, so the splash
        // waits between four and five seconds.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Splash, then the hand-off screen, then the dashboard; the click extras pass through both
        // hand-offs.
        Activity main = follow(follow(splash));
        assertEquals("app_gallery", main.getIntent().getStringExtra("click_value"));
        // The app_gallery value makes the dashboard go on to the gallery.
        assertEquals(GalleryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returningUserWhoLeavesIsNotLaunchedLater() {
        new GCMPreferences(RuntimeEnvironment.getApplication()).setFirstTime(false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        splash.get().onBackPressed();
        // The splash is torn down before its timer fires, and the further five seconds show that
        // the pending start was dropped.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void backClosesTheDrawerThenExitsThroughTheExitScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) { // the drawer's closing animation moves on as it is drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer; no exit dialog appears yet.
        assertNull(ShadowDialog.getLatestDialog());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The second back asks for confirmation, and the positive button finishes the dashboard
        // and starts the exit screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        Intent exitIntent = shadowOf(main).getNextStartedActivity();
        shadowOf(main).clearNextStartedActivities();
        Activity exit = start(exitIntent);
        assertTrue(exit instanceof TransLaunchFullAdsActivity);
        assertEquals("Exit", exit.getIntent().getStringExtra("full_ads_type"));
        assertTrue(exit.isFinishing());
        // For Exit the hand-off screen starts nothing and only finishes.
        assertNull(shadowOf(exit).peekNextStartedActivity());
    }

    @Test
    public void morePageRatesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu button opens the more page.
        main.findViewById(R.id.btn_menu).performClick();
        Activity more = follow(main);
        ((NavigationView) more.findViewById(R.id.more_nav_view)).getMenu().performIdentifierAction(R.id.menu_rate_app, 0);
        // Choosing rate app on the navigation menu shows a dialog, and its positive button opens
        // the store page for this package.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.melsanor.reversevideomaker",
                shadowOf(more).getNextStartedActivity().getDataString());
    }
}
