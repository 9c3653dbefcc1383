/*
 * Lists the .mp4 files of the creations folder, sorts them newest first by last-modified time and
 * hands the list to the listener, all within one loadHelper call on the caller's thread.
 */
package com.melsanor.reversevideomaker.helper;

import android.content.Context;

import com.melsanor.reversevideomaker.callback.HelperListener;
import com.melsanor.reversevideomaker.utils.Constants;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Gathers the videos of the creations folder, newest first, for the dashboard count and the
 * gallery grid.
 */
public class FilesHelper {
    private HelperListener listener;

    public FilesHelper(Context context, HelperListener listener) {
        this.listener = listener;
    }

    public void loadHelper() {
        ArrayList<File> videos = new ArrayList<>();
        File[] files = new File(Constants.VIDEO_FOLDER_PATH).listFiles();
        // listFiles returns null when the folder is missing or can't be read, and the listener
        // then gets an empty list.
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(".mp4")) {
                    videos.add(file);
                }
            }
        }
        Collections.sort(videos, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        listener.onHelperFinished(videos);
    }
}
