/*
 * Small view helpers: a short form of findViewById, and a pressed look made by dimming a
 * drawable's colours and then clearing the dimming again.
 */
package com.elnoren.util;

import android.app.Activity;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers of the reader.
 */
public class Util {

    public static View v(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The drawable, darkened as for a pressed button. */
    public static Drawable getDarkerDrawable(Drawable drawable) {
        if (drawable != null) {
            // The 4x5 colour matrix multiplies red, green and blue by 0.7 and keeps alpha, so a
            // channel of 200 becomes 140. The filter is set on the drawable passed in, which is
            // also returned.
            drawable.setColorFilter(new ColorMatrixColorFilter(new float[] {
                    0.7f, 0, 0, 0, 0, 0, 0.7f, 0, 0, 0, 0, 0, 0.7f, 0, 0, 0, 0, 0, 1, 0 }));
        }
        return drawable;
    }

    /** The drawable with its darkening taken off. */
    public static Drawable getNormalDrawable(Drawable drawable) {
        if (drawable != null) {
            // Takes off any colour filter, not only one set by getDarkerDrawable.
            drawable.clearColorFilter();
        }
        return drawable;
    }
}
