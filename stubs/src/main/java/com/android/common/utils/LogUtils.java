// Stand-in for the com.android.common helper library (not served by any registry): leveled logging.
package com.android.common.utils;

import android.util.Log;

/** A message is logged when its android.util.Log priority is at most LOG_LEVEL (0 logs nothing). */
public class LogUtils {
    private static final String TAG = "LogUtils";
    public static int LOG_LEVEL = Log.ASSERT;

    public static void d(String msg) {
        if (LOG_LEVEL >= Log.DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (LOG_LEVEL >= Log.ERROR) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (LOG_LEVEL >= Log.ERROR) {
            Log.e(TAG, msg, tr);
        }
    }
}
