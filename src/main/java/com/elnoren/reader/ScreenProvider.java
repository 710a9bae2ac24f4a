/*
 * Implemented by whatever lies under the note view, which forwards taps to it and reads its page
 * mode and picture.
 */
package com.elnoren.reader;

import android.graphics.Bitmap;
import android.view.MotionEvent;

/**
 * The screen under the text-note view: its taps, its page mode and its picture.
 */
public interface ScreenProvider {

    void onScreenTapUp(MotionEvent e);

    int getPageMode();

    Bitmap getScreenBitmap();
}
