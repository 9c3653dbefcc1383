/*
 * Runs the trimmer on real ffmpeg clips: seek bar values in milliseconds pick the part to keep,
 * and the result should land in the trim folder and be handed to EditActivity. Because the
 * generated clip brightens steadily, the brightness of the output's first frame shows where the
 * cut began.
 */
package com.melsanor.reversevideomaker.activity;

import static com.melsanor.reversevideomaker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsanor.reversevideomaker.R;
import com.melsanor.reversevideomaker.utils.Constants;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrimmerActivityTest {

    @Test
    public void keepsTheChosenPartAndGoesToEdit() throws Exception {
        File input = video(new File(clean(), "clip.mp4"), 4);
        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class,
                new Intent().putExtra("extra_trim_video", input.getPath())).setup().get();
        ((SeekBar) trimmer.findViewById(R.id.seek_start)).setProgress(1000);
        ((SeekBar) trimmer.findViewById(R.id.seek_end)).setProgress(3000);
        // Progress counts milliseconds, so an end at 3000 shows as End 0:03.
        assertEquals("End 0:03", ((TextView) trimmer.findViewById(R.id.tv_end)).getText().toString());
        trimmer.findViewById(R.id.btn_save).performClick();
        // Trimming runs off the main thread; waitFor pumps the looper until the edit screen is
        // started.
        waitFor(() -> shadowOf(trimmer).peekNextStartedActivity() != null);

        Intent edit = shadowOf(trimmer).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        File trimmed = new File(edit.getStringExtra("extra_edit_video"));
        assertEquals(new File(Constants.TRIM_PATH), trimmed.getParentFile());
        assertEquals(2, duration(trimmed), 0.3);
        // In the 4 s clip brightness is 20 + T*200/4, 70 at second 1, so the trimmed start should
        // be within 15 of that frame.
        assertEquals(brightness(input, 1), brightness(trimmed, 0), 15);
        assertTrue(trimmer.isFinishing());
    }

    @Test
    public void editsTrimButtonTrimsItsVideoAgain() throws Exception {
        File input = video(new File(clean(), "clip.mp4"), 2);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class,
                new Intent().putExtra("extra_edit_video", input.getPath())).setup().get();
        // The edit screen's trim button is expected to send its own video back to the trimmer and
        // close.
        edit.findViewById(R.id.btn_trim).performClick();

        Intent trim = shadowOf(edit).getNextStartedActivity();
        assertEquals(TrimmerActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(input.getPath(), trim.getStringExtra("extra_trim_video"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void withoutAVideoItCloses() {
        // With no extra_trim_video the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(TrimmerActivity.class).setup().get().isFinishing());
    }
}
