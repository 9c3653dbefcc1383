/*
 * Tests PreviewActivity with Robolectric's media shadows: the helper registers a 90500 ms duration
 * for the path, builds the screen, hands its video view a player that is already started, and
 * advances the main looper 1.2 s so the screen's timed updates run. The file itself need not hold
 * video, and in the first test it does not even exist.
 */
package com.melsanor.reversevideomaker.activity;

import static com.melsanor.reversevideomaker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;
import android.widget.TextView;

import com.melsanor.reversevideomaker.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    private PreviewActivity preview(File video) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(90500, 0));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent().putExtra("extra_preview_video", video.getPath())).setup().get();
        MediaPlayer player = new MediaPlayer(); // the device's part: the video view's player gets ready and plays
        player.setDataSource(video.getPath());
        player.prepare();
        player.start();
        VideoView view = preview.findViewById(R.id.video);
        // Passing the player to the view's prepared listener does what the platform does once the
        // video is ready.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        return preview;
    }

    @Test
    public void playsAndPausesWithTimers() throws Exception {
        PreviewActivity preview = preview(new File(clean(), "clip.mp4"));
        View play = preview.findViewById(R.id.recording_player_play);
        assertTrue(play.isSelected());
        assertEquals("1:30", ((TextView) preview.findViewById(R.id.recording_player_end)).getText().toString());
        // After 1.2 s of play the position label is expected to show whole seconds, 0:01.
        assertEquals("0:01", ((TextView) preview.findViewById(R.id.recording_player_start)).getText().toString());
        play.performClick();
        assertFalse(play.isSelected());
        play.performClick();
        assertTrue(play.isSelected());
    }

    @Test
    public void menuDeleteRemovesTheVideoAndCloses() throws Exception {
        File video = new File(clean(), "clip.mp4");
        assertTrue(video.createNewFile());
        PreviewActivity preview = preview(video);
        shadowOf(preview).clickMenuItem(R.id.action_delete);
        // The delete item opens a confirmation screen; follow builds it so its save button can be
        // pressed.
        follow(preview).findViewById(R.id.save).performClick();
        idle();
        assertFalse(video.exists());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void timerAndSeekMath() {
        // Built without setup, so no onCreate runs and the math needs no layout or extra.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).get();
        assertEquals("1:30", preview.milliSecondsToTimer(90500));
        // 90500 of 180900 is 50.03%, expected as the integer 50.
        assertEquals(50, preview.getProgressPercentage(90500, 180900));
        // Half of 181500 ms is 90750, but 90000 is expected: the result comes back in whole
        // seconds.
        assertEquals(90000, preview.progressToTimer(50, 181500));
    }
}
