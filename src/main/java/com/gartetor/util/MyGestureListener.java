/*
 * Fires onFling2RightDetected for a fling that moves right by more than a quarter of the screen
 * width while moving vertically less than half as far.
 */
package com.gartetor.util;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports a mostly horizontal fling to the right (a "go back" swipe).
 */
public abstract class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final int minDistance;

    public MyGestureListener(Activity activity) {
        // Fixed when the listener is built; for example a 1080-pixel-wide screen gives 270.
        minDistance = activity.getResources().getDisplayMetrics().widthPixels / 4;
    }

    public abstract void onFling2RightDetected();

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The start event can be null, in which case no distance can be measured and the fling is
        // ignored.
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        // With dx 300 the vertical drift must stay under 150; a leftward fling gives a negative dx
        // and always fails the first test.
        if (dx > minDistance && Math.abs(e2.getY() - e1.getY()) < dx / 2) {
            onFling2RightDetected();
            return true;
        }
        return false;
    }
}
