/*
 * Hosts the video edit screen: it reads a video path from the launching intent, shows a thumbnail
 * that turns into playback on tap, and records the user's audio and video choices from six radio
 * buttons into audioType and videoType. Choosing the music option opens an audio picker, whose
 * result arrives later in onActivityResult and is stored in audioFile. The create button pauses
 * playback and shows a confirm dialog; confirming builds an ffmpeg argument array and hands it,
 * with the saved choices, to startProgressPromptActivity. The trim button hands the path to the
 * trim screen and closes this one.
 */
package com.melsanor.reversevideomaker.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import app.serviceprovider.Utils;

import com.melsanor.reversevideomaker.R;
import com.melsanor.reversevideomaker.utils.AppUtils;

import java.util.Locale;

public class EditActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageView mPlayView;
    private ImageView imageView;
    /**
     * Request code for the audio picker started in selectAudio; onActivityResult matches on it to
     * store the chosen file.
     */
    final int REQUEST_AUDIO = 103;
    private RadioButton cb_audio_reverse, cb_audio_music;
    private VideoView videoView;
    private String path = "";
    private String audioFile;
    /**
     * Defaults match the radio buttons checked in init, so the values hold even before any
     * listener fires.
     */
    int audioType = 501, videoType = 601;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        Intent intent = getIntent();
        if (intent != null) {
            // The extra may be missing, leaving path null; init only loads the video when path is
            // non-null.
            path = intent.getStringExtra("extra_edit_video");
            init();
            // The banner is only added when the screen was started with an intent.
            LinearLayout linearLayout = findViewById(R.id.adsbanner);
            linearLayout.addView(getBannerHeader());
        }
    }


    private void init() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle(getApplicationContext().getResources().getString(R.string.reverse_video));
        myToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        videoView = (VideoView) findViewById(R.id.videoView);
        mPlayView = (ImageView) findViewById(R.id.icon_video_play);
        Button btnVideo = (Button) findViewById(R.id.btnCreateVideo);

        ImageView btnTrim = findViewById(R.id.btn_trim);
        imageView = (ImageView) findViewById(R.id.imageView);
        cb_audio_reverse = (RadioButton) findViewById(R.id.cb_reverse_audio);
        RadioButton cb_audio_mute = (RadioButton) findViewById(R.id.cb_mute);
        cb_audio_music = (RadioButton) findViewById(R.id.cb_music);
        RadioButton cb_reverse_video = (RadioButton) findViewById(R.id.cb_reverse_video);
        RadioButton cb_original_video = (RadioButton) findViewById(R.id.cb_original);
        RadioButton cb_reverse = (RadioButton) findViewById(R.id.cb_reverse);

        cb_audio_reverse.setOnCheckedChangeListener(this);
        cb_audio_mute.setOnCheckedChangeListener(this);
        cb_audio_music.setOnCheckedChangeListener(this);
        cb_reverse_video.setOnCheckedChangeListener(this);
        cb_original_video.setOnCheckedChangeListener(this);
        cb_reverse.setOnCheckedChangeListener(this);


        // The listeners are attached above, so these two calls already run onCheckedChanged,
        // logging two analytics events and setting audioType to 501 and videoType to 601.
        cb_audio_reverse.setChecked(true);
        cb_reverse_video.setChecked(true);
        if (path != null) {
            System.out.println("Rowan EditActivity.init " + path);
            videoView.setVideoURI(Uri.parse(path));
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            imageView.setImageBitmap(bitmap);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap swaps the thumbnail for the player and starts it; after that,
                    // taps on the player go through the gesture detector below.
                    imageView.setVisibility(View.GONE);
                    mPlayView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.start();

                }
            });
            // Any file ending in .gif, in any case, is refused. Confirming the prompt closes this
            // screen.
            if (path.toLowerCase(Locale.ROOT).endsWith(".gif")) {
                prompt(this, "Sorry not supported Gifs files", new onPromptClick() {
                    @Override
                    public void promptClick(DialogInterface dialog) {
                        finish();
                    }
                });

            }
        }
        btnVideo.setOnClickListener(this);
        btnTrim.setOnClickListener(this);
        // Single-tap confirmation waits until a double tap is ruled out, so one tap toggles
        // playback exactly once.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClickVideoPlayPause();
                return true;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the VideoView's own touch handling does
                // not run alongside the toggle.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground; the null check covers a pause
        // before init assigned the view.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();

        }
    }

    /**
     * onClick event Video Play Pause
     */
    private void onClickVideoPlayPause() {
        // The play icon is shown only while paused, so it signals that a tap will resume.
        if (videoView.isPlaying()) {
            videoView.pause();
            mPlayView.setVisibility(View.VISIBLE);
        } else {
            videoView.start();
            mPlayView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case acts only when its button becomes checked; the call with isChecked false is
        // ignored, so the stored type always comes from the button just checked.
        switch (buttonView.getId()) {
            case R.id.cb_reverse_audio:
                if (isChecked) {
                    Utils.applyFirebaseAnalytics(this, "AN_FIRBASE_EDIT_REVERSE_AUDIO");
                    audioType = 501;
                }
                break;

            case R.id.cb_mute:
                if (isChecked) {
                    Utils.applyFirebaseAnalytics(this, "AN_FIRBASE_EDIT_NO_AUDIO");
                    audioType = 502;
                }
                break;

            case R.id.cb_music:
                if (isChecked) {
                    Utils.applyFirebaseAnalytics(this, "AN_FIRBASE_EDIT_ADD_AUDIO");
                    audioType = 503;
                    // The picker opens every time music is checked; a cancelled pick moves the
                    // choice back to reverse audio in onActivityResult.
                    selectAudio();
                }
                break;

            case R.id.cb_reverse_video:
                if (isChecked) {
                    Utils.applyFirebaseAnalytics(this, "AN_FIRBASE_EDIT_REVERSE_VIDEO");
                    videoType = 601;
                }
                break;

            case R.id.cb_original:
                if (isChecked) {
                    Utils.applyFirebaseAnalytics(this, "AN_FIRBASE_EDIT_ORG_REVERSE_VIDEO");
                    videoType = 602;
                }
                break;

            case R.id.cb_reverse:
                if (isChecked) {
                    Utils.applyFirebaseAnalytics(this, "AN_FIRBASE_EDIT_REVERSE_ORG_VIDEO");
                    videoType = 603;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCreateVideo:
                // Playback is paused so it does not run behind the confirm dialog.
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();

                }
                showDialog();
                break;
            case R.id.btn_trim:
                // The current path goes to the trim screen and this screen closes, so its choices
                // are not kept.
                startTrimActivity(path);
                finish();
                break;

        }
    }


    /**
     * Builds the confirm dialog; only its submit text starts the job, which reads audioType,
     * videoType and path as they stand at that tap, not when the dialog opened.
     */
    private void showDialog() {
        final Dialog dialog = showSingleOptionTextDialog(this);
        TextView txtHeading, txtMessage, txtSubmit;
        txtHeading = dialog.findViewById(R.id.tvDialogHeading);
        txtMessage = dialog.findViewById(R.id.tvDialogText);
        txtSubmit = dialog.findViewById(R.id.tvDialogSubmit);
        txtHeading.setText(R.string.app_name);
        txtMessage.setText(R.string.dialogMessage);
        txtSubmit.setText(getResources().getString(R.string.okay));
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splitVideoCommand(audioType, videoType, path);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private Dialog showSingleOptionTextDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        // The size, transparent background, layout and cancelability are applied only when the
        // dialog has a window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_singleoption_text);
            dialog.setCancelable(true);
        }
        return dialog;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

                break;
        }

        // Home closes the screen but the item is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void splitVideoCommand(int audioType, int videoType, String path) {
        // The output location comes from AppUtils; the same path is passed to the progress screen
        // as the target.
        final String outputFile = AppUtils.saveVideoFile();
        System.out.println("Rowan EditActivity.splitVideoCommand " + path);
        // The command always holds both the video and audio reverse filters; audioType and
        // videoType are passed alongside it rather than encoded in the arguments.
        String[] strCommand = new String[]{"ffmpeg", "-i", path, "-vf", "reverse", "-af", "areverse", outputFile};
        // The choice of overload follows the music button's state, not audioType; with music
        // checked, audioFile from the picker is added as an extra argument.
        if (!cb_audio_music.isChecked()) {
            startProgressPromptActivity(audioType, videoType, strCommand, path, outputFile);
        } else {
            startProgressPromptActivity(audioType, videoType, strCommand, path, audioFile, outputFile);
        }
    }

    private void selectAudio() {
        Intent intent = new Intent();
        // Only MPEG audio is offered by the content picker.
        intent.setType("audio/mpeg");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_AUDIO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_AUDIO:
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK the returned intent is expected to carry the picked content
                    // URI, which AppUtils turns into a file path.
                    Uri uri = data.getData();
                    audioFile = new AppUtils().getPath(this, uri);
                    toastMsg("Sound Added Successfully");
                } else {
                    // Re-checking reverse audio runs onCheckedChanged, which resets audioType from
                    // 503 to 501 and thereby unchecks music.
                    cb_audio_reverse.setChecked(true);
                }
                break;

            // For request code 201, RESULT_OK is passed on to this screen's own caller only when
            // the result carries no data.
            case 201:
                if (resultCode == RESULT_OK && data == null) {
                    setResult(RESULT_OK);
                }
                break;
        }
    }


    private int getVideoDuration(String path) {
        // Reads the duration metadata, which is given in milliseconds, and narrows it to int.
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(path);
        String time = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long duration = Long.parseLong(time);
        return (int) duration;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass has finished its own teardown.
        onAHandlerDestroy();
    }
}
