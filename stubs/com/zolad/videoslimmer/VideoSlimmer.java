// Stand-in for the video compression library (not served anywhere): re-encodes with the
// machine's ffmpeg program, through the ffmpeg runner stand-in, to fit width x height at the bitrate.
package com.zolad.videoslimmer;

import com.cgfay.media.CainCommandEditor;

public class VideoSlimmer {

    public interface ProgressListener {
        void onStart();

        void onFinish(boolean result);

        void onProgress(float percent);
    }

    public static void convertVideo(String srcPath, String destPath, int width, int height, int bitrate,
                                    final ProgressListener listener) {
        String[] command = {"ffmpeg", "-y", "-i", srcPath,
                "-vf", "scale=" + width + ":" + height + ":force_original_aspect_ratio=decrease:force_divisible_by=2",
                "-b:v", String.valueOf(bitrate), destPath};
        listener.onStart();
        new CainCommandEditor().execCommand(command, new CainCommandEditor.CommandProcessCallback() {
            @Override
            public void onProcessResult(int result) {
                listener.onFinish(result == 0);
            }
        });
    }
}
