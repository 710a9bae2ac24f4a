/*
 * Measures each scroll from the gesture's first touch and calls isTurnDown while the finger is
 * lower than it started by more than the device's scaled touch slop. It can fire many times in one
 * drag.
 */
package com.elnoren.video.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Calls isTurnDown() when a finger drags downwards further than the touch slop.
 */
public abstract class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final int touchSlop;

    public MyGestureListener(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public abstract void isTurnDown();

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // With a slop of 16 px, a drag from y 100 to 120 gives 20 > 16 and fires; a null first
        // event is skipped.
        if (e1 != null && e2.getY() - e1.getY() > touchSlop) {
            isTurnDown();
        }
        // Returns false, so the scroll is not consumed.
        return false;
    }
}
