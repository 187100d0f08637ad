/*
 * Holds a video's path and derives a File and a file name from it; setVideoPath must be called
 * before the other getters.
 */
package com.rentavex.zoomplayerclassic.other;

import java.io.File;

public class Video {
    String videoPath;
    File file;

    /**
     * Makes a new File on each call and stores it in file; a null path makes new File throw
     * NullPointerException.
     */
    public File getFile() {
        file = new File(videoPath);
        return file;
    }

    /**
     * Returns the last path segment: "/sdcard/a.mp4" gives "a.mp4".
     */
    public String getName() {
        File file = new File(videoPath);
        return file.getName();
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
