// Stand-in for the com.android.common helper library (not served by any registry): warning and error logging.
package com.android.common.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
