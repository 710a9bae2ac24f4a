/*
 * Sets brightness through the window's layout params, so the change holds only for that window.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Screen brightness of one window.
 */
public class ScreenBrightnessTool {

    /** Sets the window's brightness to percent (0..1) of full, without touching the system setting. */
    public static void brightnessPreviewFromPercent(Activity activity, float percent) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The value is clamped into 0.01 to 1: 0 becomes 0.01 and 1.5 becomes 1.
        lp.screenBrightness = Math.max(0.01f, Math.min(1f, percent));
        activity.getWindow().setAttributes(lp);
    }
}
