/*
 * Thin wrappers over android.util.Log; the one-argument i logs under the tag "video".
 */
package com.elnoren.video.util;

import android.util.Log;

public class L {

    private static final String TAG = "video";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
