/*
 * GridView subclass whose attribute constructors set the inherited columnWidth to 0, while the
 * context-only constructor leaves it as the parent sets it.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * <p>纵向视图.</p>
 */
public class VerticalView extends GridView
{
	public VerticalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.columnWidth = 0;
	}
	public VerticalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	@SuppressWarnings("unused")
	public VerticalView(Context context) {
		super(context);
	}
	
}
