/*
 * Keeps one Matrix as the image's only transform. initImageView resets it to a centred fit, the
 * scale detector's callback scales it around the fingers' focus, and onTouchEvent adds one-finger
 * drags. scale counts zoom relative to the fit, so it is reset to 1 together with the matrix.
 * initImageView is meant to be called after a drawable is set and the screen size is known.
 */
package com.elnoren.reader.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that fits the screen and can be zoomed with two fingers (1 to 4 times) and moved with
 * one.
 */
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    /**
     * fitScale is the fit factor from initImageView; scale is the zoom on top of it, kept between
     * 1 and 4 by onScale.
     */
    private float fitScale = 1, scale = 1;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The wanted total zoom is clamped to [1, 4] and divided by the current zoom to
                // get the step to apply. For example, at scale 3.5 a gesture factor of 1.5 asks
                // for 5.25, which clamps to 4, so the step is 4/3.5 ≈ 1.14.
                float factor = Math.max(1, Math.min(4, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /** Fits the image into a screen of w x h, centred. */
    public void initImageView(int screenW, int screenH) {
        Drawable d = getDrawable();
        matrix.reset();
        scale = 1;
        // A drawable without a positive size leaves the identity matrix, so it is shown unscaled
        // at the top-left.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // The smaller ratio makes the whole image fit. For example, a 1000x500 image on a
            // 500x800 screen gives min(0.5, 1.6) = 0.5, a 500x250 image, moved down by (800-250)/2
            // = 275.
            fitScale = Math.min(screenW / (float) d.getIntrinsicWidth(), screenH / (float) d.getIntrinsicHeight());
            matrix.postScale(fitScale, fitScale);
            matrix.postTranslate((screenW - d.getIntrinsicWidth() * fitScale) / 2,
                    (screenH - d.getIntrinsicHeight() * fitScale) / 2);
        }
        setImageMatrix(matrix);
    }

    public float getCurrentScale() {
        return scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            last.set(event.getX(), event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // When a finger lifts, the drag anchor moves to the finger that stays, so the next
            // move doesn't jump by the distance between the fingers. With two pointers, that
            // finger is index 1 if index 0 lifted, else index 0.
            int remaining = event.getActionIndex() == 0 ? 1 : 0;
            last.set(event.getX(remaining), event.getY(remaining));
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()
                && event.getPointerCount() == 1) {
            // Drags are ignored while a pinch runs or more than one finger is down, so scaling and
            // moving don't add up.
            matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
            setImageMatrix(matrix);
            last.set(event.getX(), event.getY());
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
