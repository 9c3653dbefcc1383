/*
 * Runs a chain of media commands for one video through CainCommandEditor and, when the chain ends,
 * hands the final file to the completion screen. onCreate starts the first command from the
 * "key_command" extra. After each success, the callback in execFFmpegService reads videoType and
 * the stage field type to launch the next step: an optional two-video concat, then an optional
 * audio removal or replacement chosen by audioType. Each step writes a new output into filePath,
 * while videoLastPath and audioLastPath keep earlier outputs so they can be deleted at the end.
 * onDestroy stops any running command and deletes the latest output unless the chain completed.
 */
package com.melsanor.reversevideomaker.custom_prompt;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.serviceprovider.Utils;

import com.cgfay.media.CainCommandEditor;
import com.melsanor.reversevideomaker.R;
import com.melsanor.reversevideomaker.activity.BaseActivity;
import com.melsanor.reversevideomaker.utils.AppUtils;
import com.melsanor.reversevideomaker.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class ProgressPromptActivity extends BaseActivity {

    private static final String TAG = "FFMPEG Execution";
    private String mediaPath;
    private ProgressBar progress_bar;
    private TextView progress_text, progress_type;
    private Intent extraIntent;
    private int audioType;
    private int videoType;
    /**
     * Static, so it is shared by every instance; it is reset to 0 on each start and at each
     * completion.
     */
    private static int percentage = 0;
    /**
     * Stage of the running command: 3 for the first command, 6 for the concat, 4 for audio removal
     * and 5 for audio replacement. Example: videoType 602 with audioType 503 runs stages 3, 6 and
     * 5, then completes.
     */
    private int type = 0;
    private String root = Constants.FOLDER_PATH;
    /**
     * filePath names the newest output of the chain. videoLastPath holds the first command's
     * output once a concat consumes it, and audioLastPath holds the input of the audio stage; both
     * are deleted when the chain completes.
     */
    private String filePath, audioLastPath, videoLastPath;
    /**
     * Becomes true only once the final file is handed to the completion screen; while it is false,
     * onDestroy deletes filePath.
     */
    private boolean commandResult = false;
    private String[] lastReverseCommand;
    private CainCommandEditor cainCommandEditor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_prompt);
        cainCommandEditor = new CainCommandEditor();
        extraIntent = getIntent();
        if (extraIntent != null) {
            percentage = 0;
            mediaPath = extraIntent.getStringExtra("key_file_path");
            // With the defaults, 501 skips the audio stage and 601 skips the concat, so the first
            // command's output is the result.
            audioType = extraIntent.getIntExtra("key_audio_type", 501);
            videoType = extraIntent.getIntExtra("key_video_type", 601);
        }
        ImageView videoThumb = (ImageView) findViewById(R.id.videoThumb);
        progress_type = (TextView) findViewById(R.id.progress_type);
        progress_text = (TextView) findViewById(R.id.progress_text);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        LinearLayout adsbanner = (LinearLayout) findViewById(R.id.adsbanner);
        if (Utils.isNetworkConnected(this)) {
            adsbanner.addView(getBannerLarge());
        }

        AppUtils.loadImage(this, mediaPath, videoThumb, false);
        ImageView cross_icon = (ImageView) findViewById(R.id.cross_icon);
        cross_icon.setVisibility(View.GONE);
        // The close icon starts hidden; if it is shown and tapped, it stops the running command
        // and closes, and onDestroy then deletes the partial output.
        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandResult=false;
                cainCommandEditor.release();
                ProgressPromptActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        filePath = getIntent().getStringExtra("key_output_path");
        // Marks the first command so the callback knows which stage finished. The intent must
        // carry "key_command", because the bundle and the array are used without checks.
        type = 3;
         execFFmpegService(bundle.getStringArray("key_command"), filePath);
        Utils.applyFirebaseAnalytics(this, "AN_FIRBASE_PROGRESS_PROMPT");
    }

    private void execFFmpegService(final String[] command, final String outputPath) {
        Log.d(TAG, "Sending encode request to service");
        ArrayList<String> query = new ArrayList<>(Arrays.asList(command));
        System.out.println("ExecutionActivity.execFFmpegService " + query + " " + outputPath);
        // Reset before every command, so a chain stopped partway always counts as unfinished.
        commandResult=false;
        // Each finished command lands here. A failed command ends the chain, and onDestroy deletes
        // its output. filePath is the field, which each stage reassigns before running, so it
        // names the latest output.
        cainCommandEditor.execCommand(command, result -> {
            System.out.println("ExecutionActivity.execFFmpegService " + result);
            if (result != 0) {
                toastMsg("Something went wrong");
                finish();
                return;
            }
            // videoType selects the pipeline: 601 sends the first output straight to the audio
            // stage, 602 joins the source file followed by the first output, and 603 joins the
            // first output followed by the source file.
            switch (videoType) {
                case 601:
                    if (this.type == 3) {
                        // The split folders under root are removed once the first command
                        // succeeds.
                        File removeSplitFile = new File(root, ".VideoPartsReverse");
                        File splitVideoFile = new File(root, ".VideoSplit");
                        if (splitVideoFile.exists()) {
                            AppUtils.deleteDir(splitVideoFile);
                        }
                        if (removeSplitFile.exists()) {
                            AppUtils.deleteDir(removeSplitFile);
                        }
                        execAudioCommand(filePath);
                    } else if (this.type == 4) {
                        percentage = 0;
                        deleteVideoLastFile();
                        deleteAudioLastFile();
                        commandResult = true;
                        // finishAffinity closes this task's activities before the completion
                        // screen opens. Setting commandResult to true first keeps onDestroy from
                        // deleting the final file at filePath.
                        ProgressPromptActivity.this.finishAffinity();
                        startCompletePrompt(filePath);
                    }else if (this.type == 5) {
                        percentage = 0;
                        deleteVideoLastFile();
                        deleteAudioLastFile();
                        commandResult = true;
                        ProgressPromptActivity.this.finishAffinity();
                        startCompletePrompt(filePath);
                    }
                    break;
                case 602:
                    if (this.type == 3) {
                        File removeSplitFile = new File(root, ".VideoPartsReverse");
                        File splitVideoFile = new File(root, ".VideoSplit");
                        if (splitVideoFile.exists()) {
                            AppUtils.deleteDir(splitVideoFile);
                        }
                        if (removeSplitFile.exists()) {
                            AppUtils.deleteDir(removeSplitFile);
                        }
                        // videoLastPath keeps the first output so completion can still delete it
                        // after filePath moves on to the concat output.
                        type = 6;
                        videoLastPath = filePath;
                        concatTwoVideosCommand(mediaPath, videoLastPath);
                    } else if (this.type == 6) {
                        // The concat has finished, and its output becomes the input of the audio
                        // stage.
                        execAudioCommand(filePath);
                    } else if (this.type == 4) {
                        deleteVideoLastFile();
                        deleteAudioLastFile();
                        percentage = 0;
                        commandResult = true;
                        ProgressPromptActivity.this.finishAffinity();
                        startCompletePrompt(filePath);
                    }else if (this.type == 5) {
                        deleteVideoLastFile();
                        deleteAudioLastFile();
                        percentage = 0;
                        commandResult = true;
                        ProgressPromptActivity.this.finishAffinity();
                        startCompletePrompt(filePath);
                    }



                    break;
                case 603:
                    if (this.type == 3) {
                        File removeSplitFile = new File(root, ".VideoPartsReverse");
                        File splitVideoFile = new File(root, ".VideoSplit");
                        if (splitVideoFile.exists()) {
                            AppUtils.deleteDir(splitVideoFile);
                        }
                        if (removeSplitFile.exists()) {
                            AppUtils.deleteDir(removeSplitFile);
                        }
                        this.type = 6;
                        videoLastPath = filePath;
                        concatTwoVideosCommand(videoLastPath, mediaPath);
                    } else if (this.type == 6) {
                        execAudioCommand(filePath);
                    } else if (this.type == 4) {
                        percentage = 0;
                        deleteVideoLastFile();
                        deleteAudioLastFile();
                        commandResult = true;
                        ProgressPromptActivity.this.finishAffinity();
                        startCompletePrompt(filePath);
                    }else if (this.type == 5) {
                        deleteVideoLastFile();
                        deleteAudioLastFile();
                        percentage = 0;
                        commandResult = true;
                        ProgressPromptActivity.this.finishAffinity();
                        startCompletePrompt(filePath);
                    }



                    break;
            }
        });


    }

    /**
     * Content URIs are resolved through the ContentResolver; other schemes use the lower-cased
     * file extension taken from the URI string. A URI without a scheme returns null.
     */
    public String getMimeType(Uri uri) {
        String mimeType = null;
        if (uri.getScheme() != null) {
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                ContentResolver cr = getApplicationContext().getContentResolver();
                mimeType = cr.getType(uri);
            } else {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        fileExtension.toLowerCase());
            }
        }
        return mimeType;
    }


    /**
     * Deletes the unfinished output file and the temporary folders.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ProgressPromptActivity.onDestroy "+commandResult);
        // Stops a command still running, so no stage follows on this screen.
        cainCommandEditor.release();
        // Only an unfinished chain loses its newest output. Example: a failure during audio
        // replacement deletes the partial file at filePath.
        if(commandResult==false){
            if(new File(filePath).exists()){
                new File(filePath).delete();
            }
        }
        onAHandlerDestroy();
        try {
            // Errors while clearing the temporary folders are swallowed, so destruction still
            // completes.
            deleteHiddenFolder();
        } catch (Exception e) {

        }
    }


    public void reverseVideoCommand() {
        File[] mediaFiles = new File(root, ".VideoSplit")
                .listFiles();
        File destinationFolder = new File(root, ".VideoPartsReverse");
        if (destinationFolder.exists()) {
            AppUtils.deleteDir(destinationFolder);
        }
        destinationFolder.mkdir();
        for (int i = 0; i < mediaFiles.length; i++) {
            File output = new File(destinationFolder, "reverse_video" + i
                    + ".mp4");
            String[] com = {"-i",
                    mediaFiles[i].getAbsolutePath(), "-vf", "reverse", "-af", "areverse",
                    output.getAbsolutePath()};

            if (i == mediaFiles.length - 1) {
                lastReverseCommand = com;
            }
            execFFmpegService(com, output.getAbsolutePath());
        }

    }

    private void concatVideoCommand() {
        File mediaFiles[] = new File(root, ".VideoPartsReverse")
                .listFiles();
        if (mediaFiles != null && mediaFiles.length > 1) {
            Arrays.sort(mediaFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        }
        StringBuilder stringBuilderFirstTypeInput = new StringBuilder();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("-filter_complex,");
        if (mediaFiles != null) {
            for (int j = 0; j < mediaFiles.length; j++) {
                stringBuilderFirstTypeInput.append("-i," + mediaFiles[j].getAbsolutePath() + ",");
                stringBuilder.append("[");
                stringBuilder.append(j);
                stringBuilder.append(":v");
                stringBuilder.append("] [");
                stringBuilder.append(j);
                stringBuilder.append(":a");
                stringBuilder.append("] ");
            }

            // With 2 parts the graph reads "[0:v] [0:a] [1:v] [1:a] concat=n=2:v=1:a=1 [v] [a]".
            stringBuilder.append("concat=" + "n=").append(mediaFiles.length).append(":v=1:a=1 [v] [a]");

            String firstInput = stringBuilderFirstTypeInput.toString();

            String secondFilterComplex = stringBuilder.toString();
            filePath = AppUtils.saveVideoFile();
            String lastInputThird[] = {
                    "-map", "[v]", "-map", "[a]", filePath
            };

            String command[] = combine(firstInput.split(","), secondFilterComplex.split(","), lastInputThird);
            execFFmpegService(command, filePath);
        }
    }

    /**
     * Joins the three argument arrays, in order, into a new array of their total length. For
     * example, 5 input tokens, 2 filter tokens and 5 mapping tokens give 12 arguments.
     */
    public static String[] combine(String[] a, String[] b, String[] c) {
        String[] result = new String[a.length + b.length + c.length];

        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        System.arraycopy(c, 0, result, a.length + b.length, c.length);
        return result;
    }


    /**
     * -an drops the audio, and -vcodec copy copies the video stream into a fresh output without
     * re-encoding. audioLastPath records the input so that completion deletes it.
     */
    private void removeAudio(String path) {
        audioLastPath = path;
        filePath = AppUtils.saveVideoFile();
        String[] command = {"ffmpeg",
                "-i",
                path,
                "-an",
                "-vcodec",
                "copy",
                filePath};
        execFFmpegService(command, filePath);
    }


    /**
     * Takes the first video stream of the video and the first audio stream of the track, copying
     * both without re-encoding; -shortest ends the output with the shorter input. audioLastPath
     * records the input video for deletion at completion.
     */
    private void addAudioFile(String videoPath, String mp3) {
        audioLastPath = videoPath;
        filePath = AppUtils.saveVideoFile();
        String[] command = {"ffmpeg", "-i", videoPath, "-i", mp3, "-c", "copy", "-map",
                "0:v:0", "-map", "1:a:0", "-shortest", filePath};
        execFFmpegService(command, filePath);
    }


    /**
     * Arguments are built as comma-joined strings and then split on commas, so neither path may
     * contain a comma. Each input must have both video and audio, since the graph reads [0:v]
     * [0:a] [1:v] [1:a] and maps the joined [v] and [a] into a fresh file.
     */
    private void concatTwoVideosCommand(String path1, String path2) {
        File mediaFiles[] = {new File(path1), new File(path2)};
        StringBuilder stringBuilderFirstTypeInput = new StringBuilder();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilderFirstTypeInput.append("ffmpeg,");
        stringBuilder.append("-filter_complex,");
        for (int j = 0; j < 2; j++) {
            stringBuilderFirstTypeInput.append("-i," + mediaFiles[j].getAbsolutePath() + ",");
            stringBuilder.append("[");
            stringBuilder.append(j);
            stringBuilder.append(":v");
            stringBuilder.append("] [");
            stringBuilder.append(j);
            stringBuilder.append(":a");
            stringBuilder.append("] ");
        }
        stringBuilder.append("concat=" + "n=").append(2).append(":v=1:a=1 [v] [a]");
        String firstInput = stringBuilderFirstTypeInput.toString();
        String secondFilterComplex = stringBuilder.toString();
        filePath = AppUtils.saveVideoFile();
        String lastInputThird[] = {
                "-map", "[v]", "-map", "[a]", filePath
        };
        String command[] = combine(firstInput.split(","), secondFilterComplex.split(","), lastInputThird);
        execFFmpegService(command, filePath);
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Disable back
            return false;
        }

        return super.onKeyDown(keyCode, keyevent);
    }

    private void updatePercentage(int current_percentage, String message) {

        if (current_percentage < 100) {
            progress_type.setText(message);
            progress_bar.setIndeterminate(false);
            progress_text.setText(String.valueOf(current_percentage) + "%");
            progress_bar.setProgress(current_percentage);
        } else {
            progress_text.setText(String.valueOf(100) + "%");
            progress_bar.setProgress(100);
        }
    }


    /**
     * audioType selects the last stage: 501 completes with videoPath as it is, 502 strips its
     * audio, and 503 replaces its audio with the file named in "key_audio_path". Cases 502 and 503
     * set the stage so the callback completes after that command.
     */
    private void execAudioCommand(String videoPath) {
        switch (audioType) {
            case 501:
                // Deletes the first output left over from a concat; with videoType 601,
                // videoLastPath is null and nothing is deleted.
                deleteVideoLastFile();
                commandResult=true;
                ProgressPromptActivity.this.finishAffinity();
                percentage = 0;
                ProgressPromptActivity.this.finish();
                startCompletePrompt(videoPath);
                break;
            case 502:
                // remove audio
                this.type = 4;
                removeAudio(videoPath);
                break;
            case 503:
                String mp3 = extraIntent.getStringExtra("key_audio_path");
                this.type = 5;
                addAudioFile(videoPath, mp3);
                break;

        }

    }


    /**
     * Deletes the direct children of TRIM_PATH, asks the gallery to rescan the folder, then
     * removes the folder itself, and does the same for COMPRESS_PATH. A child that is a non-empty
     * directory stays, because File.delete fails on it, and then the folder stays too.
     */
    private void deleteHiddenFolder() {
        String hiddenFolder = Constants.TRIM_PATH;
        File directory = new File(hiddenFolder);
        if (directory.isDirectory()) {
            String[] children = directory.list();
            if (children != null) {
                for (String aChildren : children) {
                    new File(directory, aChildren).delete();
                }
            }
            AppUtils.refreshGallery(this, directory);

        }
        if (directory.exists()) {
            directory.delete();
        }
        deleteCompressFolder();
    }

    private void deleteCompressFolder() {
        String hiddenFolder = Constants.COMPRESS_PATH;
        File directory = new File(hiddenFolder);
        if (directory.isDirectory()) {
            String[] children = directory.list();
            if (children != null) {
                for (String aChildren : children) {
                    new File(directory, aChildren).delete();
                }
            }
            AppUtils.refreshGallery(this, directory);

        }
        if (directory.exists()) {
            directory.delete();
        }
    }

    private void deleteVideoLastFile() {
        if (videoLastPath != null && new File(videoLastPath).exists()) {
            new File(videoLastPath).delete();
        }

    }

    private void deleteAudioLastFile() {
        if (audioLastPath != null && new File(audioLastPath).exists()) {
            new File(audioLastPath).delete();
        }
    }
}
