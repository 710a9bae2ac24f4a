/*
 * Holds shared constants: a SharedPreferences name, files and subtitles folders under external
 * storage, broadcast action strings, preference keys for saved video progress, a user-agent string
 * and user-facing messages.
 */
package com.elnoren.fanya.common;

import android.os.Environment;

import java.io.File;

public class Constant {

    public static final String SHARED_PREFERENCES_FANYA = "fanya";

    /**
     * Resolved once when the class loads; the files and subtitles directories below are children
     * of this root.
     */
    public static final File FANYA_DIR = new File(Environment.getExternalStorageDirectory(), "elnoren/fanya");

    public static final File FANYA_FILES_DIR = new File(FANYA_DIR, "files");

    public static final File FANYA_SUBTITLE_DIR = new File(FANYA_DIR, "subtitles");
    
    public static final String ACTION_BCR_CLOSE_VIDEO = "com.elnoren.fanya.aphone.bcr.close.video";
    
    /**
     * Built once at class load from the platform's http.agent system property, keeping the
     * trailing space.
     */
    public static final String USER_AGENT_FANYA = System.getProperty("http.agent") + " elnoren fanya ";
    
    public static final String BCR_ACTION_SAVE_NOTE_SUCCESS = "com.mooc.savenotesuccess";
    
    public static final String PREFERENCES_SAVE_VIDEO_PROGRESS_URL = "saveVideoProgressUrl";
    
    public static final String PREFERENCES_SAVE_VIDEO_PROGRESS_TIME = "saveVideoProgressTime";
    
    public static final String COMMIT_COMPLAIN_SUCCESS = "提交成功";
    
    public static final String COMMIT_COMPLAIN_FAILED = "提交失败";
    
    public static final String EXCEPTION_TITLE = "程序异常闪退";
}
