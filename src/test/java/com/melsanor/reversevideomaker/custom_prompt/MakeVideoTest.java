/*
 * Drives the whole making of a video with real ffmpeg: each test gets a fresh 2 s clip whose
 * brightness rises from 20 to 220, picks audio and video options on EditActivity, confirms, then
 * builds the progress screen from the intent the edit screen asked for, since Robolectric launches
 * nothing itself. Reading brightness at several times shows the order of the output's parts:
 * falling means reversed, rising means original. The trim and creations folders are checked
 * afterwards to prove the work folder goes and only the result stays.
 */
package com.melsanor.reversevideomaker.custom_prompt;

import static com.melsanor.reversevideomaker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.melsanor.reversevideomaker.R;
import com.melsanor.reversevideomaker.activity.EditActivity;
import com.melsanor.reversevideomaker.utils.Constants;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** EditActivity -> confirm -> ProgressPromptActivity (real ffmpeg) -> CompletePromptActivity. */
@RunWith(RobolectricTestRunner.class)
public class MakeVideoTest {
    private File media;
    private File input;

    @Before
    public void setUp() {
        media = clean();
        input = video(new File(media, "clip.mp4"), 2);
    }

    private EditActivity edit(String path) {
        return Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("extra_edit_video", path)).setup().get();
    }

    /** Chooses the options on the edit screen, confirms, and starts the progress screen it asks for. */
    private ActivityController<ProgressPromptActivity> progress(int audioOption, int videoOption, File music) {
        EditActivity edit = edit(input.getPath());
        ((RadioButton) edit.findViewById(audioOption)).setChecked(true);
        if (music != null) {
            // Choosing music starts an audio picker for a result, which is answered here with the
            // music file.
            Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
            shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(music)));
        }
        ((RadioButton) edit.findViewById(videoOption)).setChecked(true);
        edit.findViewById(R.id.btnCreateVideo).performClick();
        // Submit in the confirmation dialog makes the edit screen start the progress screen for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogSubmit).performClick();
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).clearNextStartedActivities();
        return Robolectric.buildActivity(ProgressPromptActivity.class, request).setup();
    }

    /** Creates the video with the given options and returns the file handed to the result prompt. */
    private File make(int audioOption, int videoOption, File music) throws Exception {
        // A file placed in the trim folder lets the check after destroy prove that the whole work
        // folder is removed.
        new File(Constants.TRIM_PATH).mkdirs();
        assertTrue(new File(Constants.TRIM_PATH, "trim_clip.mp4").createNewFile());
        ActivityController<ProgressPromptActivity> progress = progress(audioOption, videoOption, music);
        waitFor(() -> shadowOf(progress.get()).peekNextStartedActivity() != null);
        Intent complete = shadowOf(progress.get()).getNextStartedActivity();
        assertEquals(CompletePromptActivity.class.getName(), complete.getComponent().getClassName());
        progress.destroy();
        assertFalse(new File(Constants.TRIM_PATH).exists());

        File out = new File(complete.getStringExtra("extra_complete_video"));
        // Exactly one file, the result handed on, may be in the creations folder.
        assertArrayEquals(new String[]{out.getName()}, new File(Constants.VIDEO_FOLDER_PATH).list());
        return out;
    }

    @Test
    public void reverseAudioAndVideo() throws Exception {
        File out = make(R.id.cb_reverse_audio, R.id.cb_reverse_video, null);
        assertEquals("h264,aac", streams(out));
        assertEquals(2, duration(out), 0.3);
        // Reversed 2 s: near 0.1 s the frame comes from the input's end, about 210, and near 1.8 s
        // from its start, about 40.
        assertTrue(brightness(out, 0.1) > brightness(out, 1.8) + 100);
    }

    @Test
    public void muteOriginalThenReversed() throws Exception {
        File out = make(R.id.cb_mute, R.id.cb_original, null);
        assertEquals("h264", streams(out));
        // Original then reversed doubles the length to 4 s and the audio stream is gone;
        // brightness peaks in the middle, about 220, where the original's end meets the reversed
        // start.
        assertEquals(4, duration(out), 0.4);
        int start = brightness(out, 0.1), middle = brightness(out, 2), end = brightness(out, 3.8);
        assertTrue(middle > start + 100 && middle > end + 100);
    }

    @Test
    public void musicReversedThenOriginal() throws Exception {
        File music = new File(media, "music.mp3");
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=880:duration=6", music.getPath());
        File out = make(R.id.cb_music, R.id.cb_reverse, music);
        // The music's mp3 stream is kept although the music lasts 6 s, and the output is expected
        // to last the 4 s of video; reversed first means dark in the middle.
        assertEquals("h264,mp3", streams(out));
        assertEquals(4, duration(out), 0.4);
        int start = brightness(out, 0.1), middle = brightness(out, 2), end = brightness(out, 3.8);
        assertTrue(middle + 100 < start && middle + 100 < end);
    }

    @Test
    public void crossCancelsAndLeavesNoOutput() throws Exception {
        ActivityController<ProgressPromptActivity> progress = progress(R.id.cb_reverse_audio, R.id.cb_reverse_video, null);
        progress.get().findViewById(R.id.cross_icon).performClick();
        progress.destroy();
        // The half-second wait gives a worker that was not stopped time to post a result.
        Thread.sleep(500);
        idle();
        assertNull(shadowOf(progress.get()).peekNextStartedActivity());
        // list gives null for a missing folder, so this also expects the creations folder to exist
        // but hold nothing.
        assertArrayEquals(new String[0], new File(Constants.VIDEO_FOLDER_PATH).list());
    }

    @Test
    public void failedCommandEndsWithoutAResult() throws Exception {
        // Text in place of video makes ffmpeg fail; the screen should close with a toast and no
        // result.
        java.nio.file.Files.write(input.toPath(), "not a video".getBytes());
        ActivityController<ProgressPromptActivity> progress = progress(R.id.cb_reverse_audio, R.id.cb_reverse_video, null);
        waitFor(() -> progress.get().isFinishing());
        assertNull(shadowOf(progress.get()).peekNextStartedActivity());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedProgressScreenStopsItsWork() throws Exception {
        ActivityController<ProgressPromptActivity> progress = progress(R.id.cb_reverse_audio, R.id.cb_reverse_video, null);
        // The screen goes through pause, stop and destroy without the cross; the three-second wait
        // gives any work that kept running time to post a result or write a file.
        progress.pause().stop().destroy();
        Thread.sleep(3000);
        idle();
        assertNull(shadowOf(progress.get()).peekNextStartedActivity());
        assertArrayEquals(new String[0], new File(Constants.VIDEO_FOLDER_PATH).list());
    }

    @Test
    public void cancelledMusicPickGoesBackToReverseAudio() {
        EditActivity edit = edit(input.getPath());
        ((RadioButton) edit.findViewById(R.id.cb_music)).setChecked(true);
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        // A cancelled pick with no data should put the choice back on reverse audio.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(((RadioButton) edit.findViewById(R.id.cb_reverse_audio)).isChecked());
        assertFalse(((RadioButton) edit.findViewById(R.id.cb_music)).isChecked());
    }

    @Test
    public void gifIsRefused() {
        // The gif file is never created, so the refusal is judged from the path alone.
        EditActivity edit = edit(new File(media, "funny.gif").getPath());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void resultPromptWithoutAPathOpens() {
        // With no extra_complete_video the result screen still stays open.
        assertFalse(Robolectric.buildActivity(CompletePromptActivity.class).setup().get().isFinishing());
    }

    @Test
    public void resultPromptPlaysSharesAndDeletes() {
        Intent intent = new Intent().putExtra("extra_complete_video", input.getPath());
        CompletePromptActivity prompt = Robolectric.buildActivity(CompletePromptActivity.class, intent).setup().get();
        prompt.findViewById(R.id.videoRL).performClick();
        assertEquals(input.getPath(), shadowOf(prompt).getNextStartedActivity().getStringExtra("extra_preview_video"));

        prompt.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(prompt).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share chooser wraps an intent whose stream URI is expected to name the file under
        // the external segment of the app's .provider authority, relative to the storage root that
        // clean set.
        assertEquals("content://com.melsanor.reversevideomaker.provider/external/Movies/clip.mp4",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        prompt = Robolectric.buildActivity(CompletePromptActivity.class, intent).setup().get();
        prompt.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(input.exists());
        assertTrue(prompt.isFinishing());
    }
}
