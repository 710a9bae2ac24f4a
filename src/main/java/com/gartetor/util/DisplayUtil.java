/*
 * Returns the current screen width in pixels from the display metrics.
 */
package com.gartetor.util;

import android.content.Context;

public class DisplayUtil {

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
