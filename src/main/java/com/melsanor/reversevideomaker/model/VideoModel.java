/*
 * Holds one gallery entry: its path, display name, last-modified time in milliseconds and whether
 * it is selected.
 */
package com.melsanor.reversevideomaker.model;

/**
 * One creation in the gallery grid: its file, name, last-modified date and selection state.
 */
public class VideoModel {
    private String videoPath;
    private String videoName;
    private long videoDate;
    /**
     * Public and without a getter, so readers use the field directly; setChecked writes this same
     * field.
     */
    public boolean isChecked;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public long getVideoDate() {
        return videoDate;
    }

    public void setVideoDate(long videoDate) {
        this.videoDate = videoDate;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
