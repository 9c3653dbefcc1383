package com.melsanor.reversevideomaker.utils;

import android.os.Environment;

/**
 * The app's folders on external storage: the root, the creations and the hidden work folders.
 */
public class Constants {
    public static final String FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ReverseVideoMaker";
    public static final String VIDEO_FOLDER_PATH = FOLDER_PATH + "/Creations";
    public static final String TRIM_PATH = FOLDER_PATH + "/.Trim";
    public static final String COMPRESS_PATH = FOLDER_PATH + "/.Compress";
}
