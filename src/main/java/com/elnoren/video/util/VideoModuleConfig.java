/*
 * Holds static settings of the video module. initialize creates the download folder, so
 * videoFolderPath must be set before it is called.
 */
package com.elnoren.video.util;

import android.app.Application;

import java.io.File;

public class VideoModuleConfig {

    /** Broadcast when an audio episode starts playing. */
    public static final String ACTION_PLAY_AUDIO = "com.elnoren.video.ACTION_PLAY_AUDIO";

    /** Where videos are downloaded; set by the Application. */
    public static String videoFolderPath;

    public static void initialize(Application application) {
        // The boolean result is ignored, so an existing folder passes silently.
        new File(videoFolderPath).mkdirs();
    }
}
