/*
 * Draws a turn in three layers: the page underneath whole, the folding leaf clipped left of the
 * fold line, then a translucent band just left of the fold. The fold line moves with mOffset.
 */
package com.elnoren.reader.bookreader;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * Pages turn as a book's leaf: the page coming in lies under the current one, whose edge folds
 * back along the finger, its back face shown as a band of the blank-page colour.
 */
public class CurlPage extends PageShowMode {

    @Override
    protected float along(MotionEvent e) {
        return e.getX();
    }

    @Override
    protected void drawPages(Canvas canvas, BookPageInfo current, BookPageInfo coming) {
        if (mOffset == 0) {
            drawPage(canvas, current, 0, 0);
            return;
        }
        // Turning forward the current page folds from the right edge; turning back the previous
        // page unfolds over the current one from the left.
        BookPageInfo under = mOffset < 0 ? coming : current;
        BookPageInfo leaf = mOffset < 0 ? current : coming;
        // With a width of 1000, offset -300 puts the fold at 700 and offset 300 puts it at 300.
        float fold = mOffset < 0 ? mWidth + mOffset : mOffset;
        drawPage(canvas, under, 0, 0);
        canvas.save();
        canvas.clipRect(0, 0, fold, mHeight);
        drawPage(canvas, leaf, 0, 0);
        canvas.restore();
        // The band is the smaller of fold and half the uncovered width: fold 700 gives min(700,
        // 150) = 150, spanning 550 to 700.
        float back = Math.min(fold, (mWidth - fold) / 2);
        Paint paint = new Paint();
        paint.setColor(mBlankPageColor);
        paint.setAlpha((int) (255 * (1 - mPageBackFaceAlpha)));
        canvas.drawRect(fold - back, 0, fold, mHeight, paint);
    }
}
