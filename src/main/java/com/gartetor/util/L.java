/*
 * Sends info-level logs under the fixed tag "L" or a given tag.
 */
package com.gartetor.util;

import android.util.Log;

/**
 * Short log calls.
 */
public class L {

    /**
     * Used by the one-argument form, so those lines can be filtered by this tag.
     */
    private static final String TAG = "L";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
