package com.melsanor.reversevideomaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.melsanor.reversevideomaker.utils.AppUtils;
import com.melsanor.reversevideomaker.utils.Constants;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Shared test steps: real media made with ffmpeg, the host's part of starting activities, waiting. */
public class TestSupport {

    /**
     * Empties the app's folders, keeps external storage where Constants points, and drops the
     * broadcast receivers that earlier tests' screens left registered.
     */
    public static File clean() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        File storage = new File(Constants.FOLDER_PATH).getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        AppUtils.deleteDir(new File(Constants.FOLDER_PATH));
        File media = new File(storage, "Movies");
        AppUtils.deleteDir(media);
        media.mkdirs();
        return media;
    }

    /**
     * A video that brightens steadily over its length, with a tone, and its duration registered for
     * the media shadows.
     */
    public static File video(File file, double seconds) {
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=black:s=160x120:r=10,format=yuv420p,geq=lum='20+T*200/"
                + seconds + "':cb=128:cr=128", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=22050",
                "-t", String.valueOf(seconds), file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf((long) (seconds * 1000)));
        return file;
    }

    public static String run(String... command) {
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(out, p.waitFor() == 0);
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The codecs of the file's streams, e.g. "h264,aac". */
    public static String streams(File file) {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", "-of", "csv=p=0", file.getPath())
                .trim().replace("\n", ",");
    }

    /** The mean brightness (0-255) of the frame shown at the given second. */
    public static int brightness(File file, double at) throws Exception {
        File frame = File.createTempFile("frame", ".gray");
        run("ffmpeg", "-y", "-v", "error", "-ss", String.valueOf(at), "-i", file.getPath(), "-frames:v", "1",
                "-vf", "scale=1:1,format=gray", "-f", "rawvideo", frame.getPath());
        int value = java.nio.file.Files.readAllBytes(frame.toPath())[0] & 0xff;
        frame.delete();
        return value;
    }

    public static double duration(File file) {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).trim());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (worker threads post to it), for up to two minutes. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Does the host's part: builds the activity that the given one started last. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return start(next);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
