/*
 * Only shifts whole pages horizontally by mOffset; the drag, its thresholds and the choice of page
 * stay in PageShowMode.
 */
package com.elnoren.reader.bookreader;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Pages slide across: the current page moves with the finger and the next (or previous) page
 * follows beside it.
 */
public class HorSlidePage extends PageShowMode {

    @Override
    protected float along(MotionEvent e) {
        return e.getX();
    }

    @Override
    protected void drawPages(Canvas canvas, BookPageInfo current, BookPageInfo coming) {
        drawPage(canvas, current, mOffset, 0);
        if (mOffset != 0) {
            // The coming page sits one width beyond the current one: width 1000 and offset -300
            // put it at 700, offset 300 at -700.
            drawPage(canvas, coming, mOffset < 0 ? mOffset + mWidth : mOffset - mWidth, 0);
        }
    }
}
