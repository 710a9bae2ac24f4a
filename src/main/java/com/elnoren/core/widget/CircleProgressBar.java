/*
 * Indeterminate spinner that ignores the ProgressBar progress value. Each onDraw strokes a grey
 * full ring, then a white 45-degree arc on top of it. It then advances the arc's start angle by 10
 * degrees and schedules the next draw 30 ms later. Both draw steps share one Paint, which is reset
 * to its defaults after each use.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.elnoren.core.util.DisplayUtil;

public class CircleProgressBar extends ProgressBar {

    private RectF oval;

    private int bgCircleColor;
    private int progressColor;
    private int startAngle = 0;
    private int sweepAngle = 45;

    private int borderWidth = 2;
    private Paint mPaint;

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        bgCircleColor = Color.rgb(135, 138, 140);
        progressColor = Color.rgb(255, 255, 255);
        // borderWidth starts as 2 dp and is converted to pixels here; each constructor calls init
        // exactly once, so the conversion never repeats.
        borderWidth = DisplayUtil.dp2px(getContext(), borderWidth);
        oval = new RectF();
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Inset by the stroke width plus padding so the stroke, which is centred on the arc path,
        // stays inside the view bounds.
        oval.set(borderWidth + getPaddingLeft(), borderWidth + getPaddingTop(), getWidth() - borderWidth - getPaddingRight(),
                getHeight() - borderWidth - getPaddingBottom());
        drawBgCircle(canvas, oval);
        drawProgress(canvas, oval);
        // 每帧旋转10度,持续刷新
        startAngle += 10;
        // onDraw requests its own next frame, about 33 redraws per second.
        postInvalidateDelayed(30);
        // Keeps the angle between 0 and 350: 350 + 10 = 360 wraps to 0.
        startAngle %= 360;

    }

    private void drawBgCircle(Canvas canvas, RectF oval) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(bgCircleColor);
        mPaint.setStrokeWidth(borderWidth);
        canvas.save();
        canvas.drawArc(oval, 0, 360, false, mPaint);
        canvas.restore();
        resetPaint();
    }

    private void drawProgress(Canvas canvas, RectF oval) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(progressColor);
        mPaint.setStrokeWidth(borderWidth);
        canvas.save();
        canvas.drawArc(oval, startAngle, sweepAngle, false, mPaint);
        canvas.restore();
        resetPaint();
    }

    /**
     * reset clears style, colour and stroke width, so each draw method sets all three again before
     * drawing.
     */
    private void resetPaint() {
        mPaint.reset();
        initPaint();
    }

}
