/*
 * An EditText that can draw ruled lines under its text, spaced by the line height and following
 * the scroll position. setHasLine and setLineColor change the rule and redraw at once.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class NoteEditText extends EditText {

	private Paint mPaint;
	private boolean hasLine = true;

	public NoteEditText(Context context) {
		super(context);
		init();
	}

	public NoteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NoteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(1f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hasLine) {
			drawLines(canvas);
		}
	}

	public void drawLines(Canvas canvas) {
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		int scrollY = getScrollY();
		// scrollX is added so the lines cover the visible width when the text is scrolled
		// sideways.
		int right = getWidth() + getScrollX();

		int bottom = scrollY + getHeight();
		// Lines stop above the bottom padding.
		bottom -= paddingBottom;

		int lineHeight = getLineHeight();
		// The first line is aligned to a grid that starts at paddingTop. With lineHeight 40 and
		// paddingTop 10, scrollY 0 gives 0 + (40 - (-10)) = 50, and scrollY 100 gives 100 + (40 -
		// 10) = 130; both are 10 plus a multiple of 40.
		int baseline = scrollY + (lineHeight - (scrollY - paddingTop) % lineHeight);

		while (baseline < bottom) {
			canvas.drawLine(0, baseline, right, baseline, mPaint);
			baseline += lineHeight;
		}
	}

	public void setLineColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	public void setHasLine(boolean hasLine) {
		this.hasLine = hasLine;
		invalidate();
	}
}
