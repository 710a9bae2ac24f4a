/*
 * Converts dp and sp to whole pixels and reads the screen size from the context's display metrics.
 */
package com.elnoren.core.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float getDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 +
        // 0.5 = 5 px rather than 4.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity also includes the user's font size setting, so sp values grow with it.
        return (int) (sp * getDisplayMetrics(context).scaledDensity + 0.5f);
    }

    public static int getScreenWidthInPx(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeightInPx(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }
}
