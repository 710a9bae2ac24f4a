/*
 * The same as the horizontal slide on the y axis; length returns the height, so tap thirds and
 * drag thresholds scale with screen height.
 */
package com.elnoren.reader.bookreader;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Pages slide down and up: dragging up brings the next page from below, dragging down the
 * previous one from above.
 */
public class VerSlidePage extends PageShowMode {

    @Override
    protected float along(MotionEvent e) {
        return e.getY();
    }

    @Override
    protected float length() {
        return mHeight;
    }

    @Override
    protected void drawPages(Canvas canvas, BookPageInfo current, BookPageInfo coming) {
        drawPage(canvas, current, 0, mOffset);
        if (mOffset != 0) {
            // With height 1600 and offset -400, the next page is drawn at 1200.
            drawPage(canvas, coming, 0, mOffset < 0 ? mOffset + mHeight : mOffset - mHeight);
        }
    }
}
