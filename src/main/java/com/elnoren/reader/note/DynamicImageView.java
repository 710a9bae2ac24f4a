/*
 * An image view that keeps its own rectangle and holds itself there. setPosition turns a top-left
 * corner plus the stored width and height into that rectangle, lays the view out and asks for a
 * redraw. onDraw lays it out again with the same rectangle before each draw.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.widget.ImageView;

public class DynamicImageView extends ImageView {
	/**
	 * Default size of 140 by 64, used until setmWidth, setmHeight or setViewSize changes it.
	 */
	private int mWidth = 140;
	private int mHeight = 64;
	private int mLeft = 0;
	private int mTop = 0;
	private int mRight = 0;
	private int mBottom = 0;

	public DynamicImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		layout(mLeft, mTop, mRight, mBottom);
		super.onDraw(canvas);
	}

	public void setPosition(int left, int top) {
		mLeft = left;
		mTop = top;
		// Right and bottom come from the stored size; with the default size, setPosition(10, 20)
		// gives the rectangle 10,20 to 150,84.
		mBottom = mTop + mHeight;
		mRight = mLeft + mWidth;
		layout(mLeft, mTop, mRight, mBottom);
		invalidate();
	}

	public int getmWidth() {
		return mWidth;
	}

	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public int getmHeight() {
		return mHeight;
	}

	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}
	
	public Point getLeftTopPoint(){
		return new Point(mLeft, mTop);
	}
	
	public Point getRightBottomPoint(){
		return new Point(mRight, mBottom);
	}
	
	/**
	 * A zero width or height leaves that dimension unchanged. A new size only takes effect at the
	 * next setPosition call, which recomputes mRight and mBottom.
	 */
	public void setViewSize(int width, int height){
		if(width != 0){
			mWidth = width;
		}
		if(height != 0){
			mHeight = height;
		}
	}
}
