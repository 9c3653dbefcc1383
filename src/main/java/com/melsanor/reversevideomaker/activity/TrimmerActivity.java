/*
 * Lets the user pick a span of a video with two seek bars measured in milliseconds, previews it,
 * and cuts that span into the trim folder with an ffmpeg command. onCreate reads the path from the
 * intent, sizes both bars to the video's duration and wires the save button, while the bars'
 * callbacks keep the time labels and preview in step. Saving runs trimVideo, whose callback opens
 * the edit screen on success or shows an error, and closes this screen either way. onDestroy
 * releases the command editor.
 */
package com.melsanor.reversevideomaker.activity;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.cgfay.media.CainCommandEditor;
import com.melsanor.reversevideomaker.R;
import com.melsanor.reversevideomaker.utils.Constants;

import java.io.File;
import java.util.Locale;

/**
 * Picks the part of the video to keep with a start and an end bar, writes it into the trim
 * folder with ffmpeg and goes on to the edit screen.
 */
public class TrimmerActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Source video path from the launching intent; without it the screen closes before any layout
     * is set.
     */
    private String path;
    private VideoView videoView;
    private SeekBar seekStart, seekEnd;
    private TextView tvStart, tvEnd;
    private CainCommandEditor cainCommandEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("extra_trim_video");
        if (path == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_trimmer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Trim Video");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        videoView = (VideoView) findViewById(R.id.videoView);
        seekStart = (SeekBar) findViewById(R.id.seek_start);
        seekEnd = (SeekBar) findViewById(R.id.seek_end);
        tvStart = (TextView) findViewById(R.id.tv_start);
        tvEnd = (TextView) findViewById(R.id.tv_end);
        final Button btnSave = (Button) findViewById(R.id.btn_save);

        // Duration in milliseconds. If the metadata can't be read or parsed it stays 0, so both
        // bars get a maximum of 0 and saving always stops at the end-after-start check.
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        seekStart.setMax(duration);
        seekEnd.setMax(duration);
        // Listeners are attached before the progress is set, so moving the end bar to the duration
        // fires onProgressChanged with fromUser false, which updates the labels without seeking.
        seekStart.setOnSeekBarChangeListener(this);
        seekEnd.setOnSeekBarChangeListener(this);
        seekStart.setProgress(0);
        seekEnd.setProgress(duration);
        // Called directly because setProgress fires no callback when the value doesn't change, as
        // with a zero duration.
        showTimes();

        videoView.setVideoURI(Uri.parse(path));
        videoView.start();

        cainCommandEditor = new CainCommandEditor();
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = seekStart.getProgress();
                int end = seekEnd.getProgress();
                // Equal positions are rejected too, since they would give ffmpeg a zero -t length.
                if (end <= start) {
                    toastMsg("The end must come after the start");
                    return;
                }
                // Disabling the button keeps a second tap from starting another command while one
                // runs.
                btnSave.setEnabled(false);
                btnSave.setText("Trimming…");
                trimVideo(start, end);
            }
        });
    }

    private void trimVideo(int start, int end) {
        new File(Constants.TRIM_PATH).mkdirs();
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // For /x/clip.mov the output is trim_clip.mp4 in the trim folder; a name with no dot, or
        // whose only dot is its first character, is used whole.
        final String output = new File(Constants.TRIM_PATH, "trim_" + (dot > 0 ? name.substring(0, dot) : name) + ".mp4").getPath();
        // -ss before -i seeks the input, and -t is a length, not an end: start 1500 and end 4250
        // give -ss 1.500 -t 2.750. -y overwrites an earlier trim with the same name.
        String[] command = {"ffmpeg", "-y", "-ss", seconds(start), "-i", path, "-t", seconds(end - start), output};
        System.out.println("TrimmerActivity.trimVideo " + String.join(" ", command));
        cainCommandEditor.execCommand(command, new CainCommandEditor.CommandProcessCallback() {
            @Override
            public void onProcessResult(int result) {
                // Result 0 means the command succeeded, and the written path goes on to the edit
                // screen.
                if (result == 0) {
                    startEditActivity(output);
                } else {
                    toastMsg("Something went wrong, Try again");
                }
                // Closes the trimmer whether or not the trim worked.
                finish();
            }
        });
    }

    /**
     * Locale.US keeps a dot as the decimal mark that ffmpeg expects; 1500 gives "1.500".
     */
    private static String seconds(int milliseconds) {
        return String.format(Locale.US, "%.3f", milliseconds / 1000.0);
    }

    /**
     * Whole minutes and seconds for the labels, dropping leftover milliseconds: 75300 gives
     * "1:15".
     */
    private static String timer(int milliseconds) {
        int seconds = milliseconds / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private void showTimes() {
        tvStart.setText("Start " + timer(seekStart.getProgress()));
        tvEnd.setText("End " + timer(seekEnd.getProgress()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showTimes();
        // Only user drags move the preview, so progress set from code doesn't seek.
        if (fromUser) {
            videoView.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still null when onCreate returned early for lack of a path.
        if (cainCommandEditor != null) {
            cainCommandEditor.release();
        }
        onAHandlerDestroy();
    }
}
