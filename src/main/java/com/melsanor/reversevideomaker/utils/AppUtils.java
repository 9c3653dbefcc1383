/*
 * Static helpers for the screens: turning byte counts into megabytes or labels, choosing unused
 * timestamped file names in the app folders, asking the media scanner to index new files,
 * formatting dates, making video thumbnails, and sharing files through FileProvider content URIs.
 * Copying and deleting go through Apache Commons IO.
 */
package com.melsanor.reversevideomaker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import life.knowledge4.videotrimmer.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * File, size, date, thumbnail and sharing helpers for the screens.
 */
public class AppUtils {

    /**
     * Divides by 1024 twice, so 5242880 bytes gives 5.0, for comparing sizes in megabytes.
     */
    public static double formatSizeToCompare(long bytes) {
        return bytes / (1024.0 * 1024.0);
    }

    public static String formatSize(long bytes) {
        // Below one megabyte the label is in KB: 512000 bytes gives "500.0 KB", while 1572864
        // bytes gives "1.5 MB".
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", formatSizeToCompare(bytes));
    }

    public static String saveVideoFile() {
        return newVideoFile(Constants.VIDEO_FOLDER_PATH).getPath();
    }

    public static File saveVideoFileCompress() {
        return newVideoFile(Constants.COMPRESS_PATH);
    }

    /**
     * Returns a name only and does not create the file. The stamp has one-second precision; if a
     * file with it already exists, _1, _2 and so on are tried until a free name is found.
     */
    private static File newVideoFile(String folder) {
        File dir = new File(folder);
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "Reverse_" + stamp + ".mp4");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, "Reverse_" + stamp + "_" + i + ".mp4");
        }
        return file;
    }

    /**
     * Has the media scanner index the file so gallery apps can list it.
     */
    public static void refreshGallery(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static void refreshGallery(Context context, String path) {
        refreshGallery(context, new File(path));
    }

    /**
     * Uses the device locale and a 12-hour clock with AM/PM.
     */
    public static String getDate(long milliseconds) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(milliseconds));
    }

    /**
     * Decodes the thumbnail synchronously on the calling thread; small picks the micro size,
     * otherwise the mini size is used.
     */
    public static void loadImage(Context context, String videoPath, ImageView imageView, boolean small) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                small ? MediaStore.Video.Thumbnails.MICRO_KIND : MediaStore.Video.Thumbnails.MINI_KIND);
        imageView.setImageBitmap(bitmap);
    }

    private static Uri uriFor(Context context, File file) {
        // The authority is the package name plus ".provider". It must match a FileProvider
        // declared in the manifest, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    public static void share(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uriFor(context, file));
        // Grants the receiving app read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share Video"));
    }

    public static void shareVideoWhatsApp(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_STREAM, uriFor(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // resolveActivity is null when no installed app handles the package-bound intent, so a
        // toast is shown instead of starting an activity that would fail.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    public static void MultiShare(Activity activity, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(uriFor(activity, new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("video/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share Videos"));
    }

    /**
     * The context is not used; the folder is created under the public Downloads directory and its
     * path is returned.
     */
    public static String downloadFile(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ReverseVideoMaker");
        dir.mkdirs();
        return dir.getPath();
    }

    /** Returns whether the copy was made. */
    public static boolean copyFileOrDirectory(String srcPath, String dstDir) {
        File src = new File(srcPath);
        try {
            if (src.isDirectory()) {
                // Commons IO copies into the destination and keeps the source's name, so a folder
                // becomes a subfolder of dstDir.
                org.apache.commons.io.FileUtils.copyDirectoryToDirectory(src, new File(dstDir));
            } else {
                org.apache.commons.io.FileUtils.copyFileToDirectory(src, new File(dstDir));
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void deleteDir(File dir) {
        // deleteQuietly removes folders recursively and swallows failures instead of throwing.
        org.apache.commons.io.FileUtils.deleteQuietly(dir);
    }

    /**
     * Unlike the other helpers this is an instance method, so it needs an AppUtils object.
     */
    public String getPath(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }
}
