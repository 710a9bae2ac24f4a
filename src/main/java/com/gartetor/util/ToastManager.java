/*
 * Keeps the last toast in a static field, so each new message cancels the previous one before it
 * shows.
 */
package com.gartetor.util;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast at a time: a new text replaces the one still showing.
 */
public class ToastManager {

    private static Toast toast;

    public static void showTextToast(Context context, String text) {
        if (toast != null) {
            toast.cancel();
        }
        // Uses the application context, so the toast held in the static field is tied to the
        // application rather than to the calling screen.
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showTextToast(Context context, int resId) {
        showTextToast(context, context.getString(resId));
    }
}
