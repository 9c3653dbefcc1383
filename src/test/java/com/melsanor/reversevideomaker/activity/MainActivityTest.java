/*
 * Robolectric tests that build MainActivity, drive its views, permission results and picker
 * results, and read what it launched from the shadow's queue of started activities, since nothing
 * really launches. Each test starts from clean, so the app folders and Movies are empty. A chosen
 * video is expected to reach the trimmer either by its own path or, when large, after compression
 * into the compress folder.
 */
package com.melsanor.reversevideomaker.activity;

import static com.melsanor.reversevideomaker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.melsanor.reversevideomaker.R;
import com.melsanor.reversevideomaker.utils.Constants;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dashboard: creations count, drawer, storage permission, and a recorded or chosen video on its way to trimming. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private File media;

    @Before
    public void setUp() {
        // The emptied Movies folder under the redirected storage root; chosen videos are written
        // here.
        media = clean();
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void countsCreationsAndOpensThemFromNotification() throws Exception {
        // createNewFile gives false for an existing file, so these asserts also prove clean
        // emptied the folder; the empty files are still expected to be counted.
        new File(Constants.VIDEO_FOLDER_PATH).mkdirs();
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            assertTrue(new File(Constants.VIDEO_FOLDER_PATH, name).createNewFile());
        }
        // click_value is the extra TransLaunchFullAdsActivity forwards from a notification;
        // app_gallery is expected to open the gallery at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("click_value", "app_gallery")).setup().get();
        assertEquals("Total Video 3", ((TextView) main.findViewById(R.id.tv_total)).getText().toString());
        assertEquals(GalleryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerItemSharesTheApp() {
        MainActivity main = main();
        ((NavigationView) main.findViewById(R.id.side_nav_view)).getMenu().performIdentifierAction(R.id.menu_share_app, 0);
        // The started intent is a chooser, so the share intent with the text sits inside its
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.melsanor.reversevideomaker"));
    }

    @Test
    public void deniedStoragePermissionAsksAgainOrCloses() {
        MainActivity main = main();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        main.onRequestPermissionsResult(100, request.requestedPermissions, denied);
        // Granting write in the shadow before pressing the positive button means the repeated
        // request should name only the read permission still missing.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertFalse(main.isFinishing());

        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    private Intent choose(MainActivity main, Uri uri) {
        main.findViewById(R.id.btn_choose).performClick();
        // The queue is cleared after the picker so the peek below sees only what the result
        // started, or null.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        return shadowOf(main).peekNextStartedActivity();
    }

    @Test
    public void largeVideoIsCompressedBeforeTrimming() throws Exception {
        File big = new File(media, "big.avi");
        // Uncompressed 640x480 yuv420p is 460800 bytes a frame, and 2 s at 10 fps is 20 frames,
        // 9216000 bytes in all, above the 8 MiB (8388608 bytes) checked next.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=10", "-t", "2",
                "-c:v", "rawvideo", "-pix_fmt", "yuv420p", big.getPath());
        assertTrue(big.length() >= 8 * 1024 * 1024);
        MainActivity main = main();
        // Compression runs off the main thread, so nothing starts at once; waitFor pumps the
        // looper until the trimmer starts.
        assertNull(choose(main, Uri.fromFile(big)));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent trim = shadowOf(main).getNextStartedActivity();
        assertEquals(TrimmerActivity.class.getName(), trim.getComponent().getClassName());
        File compressed = new File(trim.getStringExtra("extra_trim_video"));
        assertEquals(new File(Constants.COMPRESS_PATH), compressed.getParentFile());
        // 640x480 is expected to come out as 400x300, the same 4:3 shape.
        assertEquals("400,300", run("ffprobe", "-v", "error", "-show_entries", "stream=width,height",
                "-of", "csv=p=0", compressed.getPath()).trim());
    }

    @Test
    public void smallVideoGoesToTrimmingAsItIs() {
        File small = video(new File(media, "small.mp4"), 1);
        Intent trim = choose(main(), Uri.fromFile(small));
        assertEquals(TrimmerActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(small.getPath(), trim.getStringExtra("extra_trim_video"));
    }

    @Test
    public void unresolvableVideoShowsError() {
        // A content URI whose authority nothing serves gives no screen, only an error toast.
        assertNull(choose(main(), Uri.parse("content://nowhere/video/1")));
        assertEquals("Something went wrong, Try again", ShadowToast.getTextOfLatestToast());
    }
}
