/*
 * Plays one saved video with a custom seek bar, elapsed and total time labels and a play/pause
 * button, and offers delete, rename, share, WhatsApp share and download from the options menu.
 * Once the VideoView is prepared its MediaPlayer becomes mp, and a Handler reposts mUpdateTimeTask
 * every 100 ms to copy mp's position into the labels and the seek bar. Pausing the activity,
 * starting a seek drag, completion, back and destroy remove that task. Delete and rename take two
 * steps: the menu opens a CustomPromptUtil prompt tagged with an event name, and mMessageReceiver,
 * registered for "custom-event-name" in onCreate and unregistered in onDestroy, acts on broadcasts
 * whose listenerEvent extra matches that tag.
 */
package com.melsanor.reversevideomaker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.serviceprovider.Utils;

import com.melsanor.reversevideomaker.R;
import com.melsanor.reversevideomaker.custom_prompt.CustomPromptUtil;
import com.melsanor.reversevideomaker.utils.AppUtils;

import java.io.File;

public class PreviewActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    private SeekBar seekBar;
    private ImageView recording_pause;
    /**
     * Created during construction on the main thread, so every posted progress tick runs on the UI
     * thread and may touch views.
     */
    private Handler mHandler = new Handler();
    private MediaPlayer mp;
    private VideoView video;
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume; it is 0 before
     * the first pause.
     */
    private int stopPosition;
    /**
     * The video path from the intent; playback, every menu action and the receiver all work on
     * this one path.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mp starts as a standalone player with no source. onPrepared releases it and replaces it
        // with the VideoView's own player, and only after that do play/pause and seeking act on
        // the video.
        mp = new MediaPlayer();
        setContentView(R.layout.activity_preview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.my_creations));
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initViews();

        seekBar.setOnSeekBarChangeListener(this);
        // This listener is on the placeholder player; onPrepared sets it again on the VideoView's
        // player, because the placeholder is released there.
        mp.setOnCompletionListener(this);


        filePath = getIntent().getStringExtra("extra_preview_video");

        playVideo(filePath);

        LinearLayout main = findViewById(R.id.adsbanner);
        main.addView(getBannerHeader());

        Utils.applyFirebaseAnalytics(PreviewActivity.this, "AN_FIRBASE_VIDEO_PLAYER_PAGE");

        // Register the local broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));

    }

    private void initViews() {
        video = findViewById(R.id.video);
        seekBar = findViewById(R.id.recording_player_seek);
        songCurrentDurationLabel = findViewById(R.id.recording_player_start);
        songTotalDurationLabel = findViewById(R.id.recording_player_end);
        recording_pause = findViewById(R.id.recording_player_play);
        // The selected state of the button drives its icon: selected means playing, so the pause
        // icon is shown. After every toggle the progress loop is posted again.
        recording_pause.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mp != null) {
                            if (mp.isPlaying()) {
                                if (mp != null) {
                                    mp.pause();
                                    // Changing button image to play button
                                    v.setSelected(false);
                                }
                            } else {
                                // Resume song
                                if (mp != null) {
                                    mp.start();
                                    // Changing button image to pause button
                                    v.setSelected(true);
                                }
                            }
                            updateProgressBar();
                        }
                    }
                });
    }

    /**
     * Runs once the video is prepared. A maximum of 100 matches the percentage from
     * getProgressPercentage, and the button shows the pause icon because VideoView begins playing
     * once it is prepared.
     */
    private void updatePlayer() {
        recording_pause.setSelected(true);
        seekBar.setProgress(0);
        seekBar.setMax(100);
        updateProgressBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved and the progress loop stopped, so no ticks run while the screen is
        // hidden.
        stopPosition = video.getCurrentPosition(); //stopPosition is an int
        video.pause();
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        video.seekTo(stopPosition);
        // Playback always restarts on resume, even if it was paused before leaving. A player that
        // is still prepared plays at once, so the progress loop stopped in onPause starts again;
        // otherwise onPrepared starts it.
        video.start();
        if (video.isPlaying()) {
            updateProgressBar();
        }
    }

    private void playVideo(String filePath) {
        // The path string is parsed as a URI, so a plain file path and a content URI are both
        // accepted here.
        video.setVideoURI(Uri.parse(filePath));
        video.start();
        // Preparation finishes in a later callback on the main thread, so setting the listener
        // after start still catches it.
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                System.out.println("PreviewActivity.onPrepared");
                // The placeholder player is released before its reference is overwritten;
                // otherwise its native resources would never be freed.
                mp.release();
                mp = mediaPlayer;
                mp.setOnCompletionListener(PreviewActivity.this);
                updatePlayer();
            }
        });
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // The first tick comes 100 ms later, and each run then reposts itself.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Runnable that refreshes the progress every 100 ms
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // An exception while reading the player prints its stack trace and skips the repost,
            // so the loop stops until updateProgressBar is called again.
            try {
                updateProgressBarValues();
                mHandler.postDelayed(this, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void updateProgressBarValues() {
        long totalDuration = mp.getDuration();
        long currentDuration = mp.getCurrentPosition();

        // Displaying Total Duration time
        songTotalDurationLabel.setText(milliSecondsToTimer(totalDuration));
        // Displaying time completed playing
        songCurrentDurationLabel.setText(milliSecondsToTimer(currentDuration));

        // Updating progress bar
        int progress = (getProgressPercentage(currentDuration, totalDuration));
        System.out.println("PreviewActivity.run " + totalDuration + " " + currentDuration + " " + progress);
        seekBar.setProgress(progress);
    }

    /**
     * Function to convert milliseconds time to
     * Timer Format
     * Hours:Minutes:Seconds
     */
    public String milliSecondsToTimer(long milliseconds) {
        // Hours appear only when non-zero, and only seconds are zero-padded: 65,000 ms gives
        // "1:05", while 3,725,000 ms gives 1 h, 2 min, 5 s and so "1:2:05".
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        // Hours
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // Minutes
        int minutes = (int) (milliseconds % (1000 * 60 * 60)
                / (1000 * 60));
        // Seconds
        int seconds = (int) ((milliseconds % (1000 * 60 * 60))
                % (1000 * 60) / 1000);
        // Adding hours if any
        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Function to get Progress percentage
     *
     * @param currentDuration
     * @param totalDuration
     */
    public int getProgressPercentage(float currentDuration,
                                     float totalDuration) {
        // Both values are truncated to whole seconds before dividing, so 4,500 of 10,000 ms gives
        // 4 / 10 and 40. A total under one second gives 0 / 0, which is NaN, and intValue turns
        // that into 0.
        Double percentage;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     *
     * @param progress      progress in percent
     * @param totalDuration total duration in milliseconds
     * @return current duration in milliseconds
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((progress / 100.0) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromTouch) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The loop is stopped before seeking and restarted afterwards, so no tick can move the
        // thumb while the player jumps to the new position.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mp.getDuration();
        int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mp.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        System.out.println("PreviewActivity.onCompletion");
        mHandler.removeCallbacks(mUpdateTimeTask);

        // At the end, the elapsed label shows the full duration, the bar is pinned to its maximum,
        // and the button returns to the play icon.
        songCurrentDurationLabel.setText(milliSecondsToTimer(player.getDuration()));
        seekBar.setProgress(seekBar.getMax());
        recording_pause.setSelected(false);
    }

    /**
     * Receives the prompt results posted through LocalBroadcastManager. Any exception inside,
     * including one from a missing rename_file extra, ends in the generic error toast.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any exception here ends the action with a message.
            try {
                // Get extra data included in the Intent
                final String listenerEvent = intent.getStringExtra("listenerEvent");

                System.out.println("listenerEvent PreviewActivity.onReceive " + listenerEvent);

                // Broadcasts with no listenerEvent extra, or with an unknown one, are ignored.
                if (listenerEvent != null)
                    switch (listenerEvent) {

                        case "preview_delete":
                            // The screen closes only after a successful delete, and the gallery is
                            // refreshed for the removed file first.
                            File file = new File(filePath);
                            if (file.exists()) {
                                if (file.delete()) {
                                    AppUtils.refreshGallery(context, file);
                                    toastMsg("Deleted Successfully");
                                    finish();
                                }
                            } else {
                                toastMsg("Something went wrong");
                            }
                            break;

                        case "preview_rename":
                            // The extra is the complete new file name; the file stays in its
                            // current directory, and an empty name does nothing.
                            String renameName = intent.getStringExtra("rename_file");
                            if (renameName.length() > 0) {
                                File path = new File(filePath).getAbsoluteFile();
                                String dir = path.getParent();
                                File dest = new File(dir + File.separator + renameName);

                                // renameTo reports failure by returning false; break then leaves
                                // the switch with the screen still open.
                                if (!new File(path.getPath()).renameTo(dest)) {
                                    toastMsg("Something went wrong");
                                    break;
                                }
                                AppUtils.refreshGallery(context, dest);

                                toastMsg("Renamed Successfully");
                                finish();
                            }
                            break;
                    }
            } catch (Exception e) {
                toastMsg("Something went wrong");
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // No branch returns early, so every id is checked in turn and super is always called.
        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.action_delete) {
            CustomPromptUtil.openCustomPrompt(this, "Delete Video", "Are you sure want to delete?",
                    "Yes", "preview_delete");
        }

        if (id == R.id.action_rename) {
            File videoFile = new File(filePath);
            // The name is split at its last dot, so "clip.mp4" gives ".mp4" and "clip". The name
            // must contain a dot; if it does not, lastIndexOf returns -1 and substring throws.
            String tempExt = videoFile.getName().substring(videoFile.getName().lastIndexOf("."));
            String tempFileName = videoFile.getName().substring(0, videoFile.getName().lastIndexOf("."));
            // The base name and the extension are passed separately, together with the tag that
            // the receiver matches as "preview_rename".
            CustomPromptUtil.openCustomPrompt(this, tempFileName, tempExt, "Save", "preview_rename");
        }

        if (id == R.id.action_share) {
            AppUtils.share(this, new File(filePath));
        }

        if (id == R.id.action_whatspp) {
            AppUtils.shareVideoWhatsApp(this, new File(filePath));
        }

        if (id == R.id.action_download) {
            // The file is copied to the path that AppUtils.downloadFile returns, and the toast
            // follows the boolean result of the copy.
            String desPath = AppUtils.downloadFile(this);
            if (AppUtils.copyFileOrDirectory(new File(filePath).getPath(), desPath)) {
                toastMsg("Video Downloaded Successfully");
            } else {
                toastMsg("Something went wrong");
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onAHandlerDestroy();
        mHandler.removeCallbacks(mUpdateTimeTask);

        // Runs with the path the screen opened with, even after that file was renamed or deleted.
        AppUtils.refreshGallery(this, filePath);

        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
}
