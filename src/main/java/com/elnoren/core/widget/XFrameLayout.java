/*
 * FrameLayout that accepts layout params built for another container type: any MarginLayoutParams
 * is copied into new FrameLayout.LayoutParams, keeping its size and margins, and only other params
 * types fall back to the normal conversion.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 *<li>去除了原<code>FrameLayout.generateLayoutParams</code>的限制：
 * 不同父容器的绑定子视图对应的布局用参数无法绑定在当前容器的视图上.
 */
public class XFrameLayout extends FrameLayout {

	public XFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XFrameLayout(Context context) {
		super(context);
	}
	
	/* (non-Javadoc)
	 * @see android.view.ViewGroup#generateLayoutParams(android.view.ViewGroup.LayoutParams)
	 */
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Reached when a child arrives with params this layout does not accept directly.
		return p instanceof ViewGroup.MarginLayoutParams?
				new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)p):
					super.generateLayoutParams(p);
	}

}
