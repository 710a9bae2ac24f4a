/*
 * Lays adapter items out in one horizontal row. measureChildren0 builds, reuses and measures views
 * for at most numColumns items. layoutChildren then places the children left to right, each at the
 * first child's measured size, starting at the top edge.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 水平布局的列表
 */
public class HorizontalView extends AbsAdapterView<Adapter> {
	public HorizontalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HorizontalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalView(Context context) {
		super(context);
	}

	@Override
	protected void layoutChildren() {
		// No items - don't bother
		if (getItemCount() == 0) {
			return;
		}
		int childrenCount = getChildCount();
		if (childrenCount > 0) {
			int index = 0;
			View nextChild = getChildAt(index);
			// The row starts after the left padding plus half of horizontalFillSpacing.
			int left = horizontalFillSpacing / 2 + getPaddingLeft();
			// The first child's size is reused for every later child.
			int childWidth = nextChild.getMeasuredWidth();
			int childHeight = nextChild.getMeasuredHeight();
			// Children sit at top 0, so the top padding is not applied.
			nextChild.layout(left, 0, childWidth + left, childHeight);
			left += childWidth;
			++index;
			for (; index < childrenCount; index++) {
				nextChild = getChildAt(index);
				// For example, with fill spacing 20, left padding 10, spacing 8 and child width
				// 100, the first child starts at 20 and the second at 20 + 100 + 8 + 20 = 148.
				left += horizontalSpacing + horizontalFillSpacing;
				nextChild.layout(left, 0, left + childWidth, childHeight);
				left += childWidth;
			}
		}
	}

	@Override
	protected void measureChildren0(int widthMeasureSpec, int heightMeasureSpec) {
		int size = getItemCount();
		if (size > 0) {
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			// Only min(item count, numColumns) views are requested, so items past numColumns get
			// no view here.
			int num = (size > numColumns) ? numColumns : size;
			for (int i = 0; i < num; i++) {
				View child = getChildAt(i);
				if (child == null) {
					child = adapter.getView(i, null, this);
					// The width spec combines the parent's width mode with columnWidth as the
					// size.
					measureChild(child, widthMode | columnWidth, heightMeasureSpec);
					ViewGroup.LayoutParams lp = child.getLayoutParams();
					if (lp == null) {
						lp = generateDefaultLayoutParams();
						child.setLayoutParams(lp);
					}
					addViewInLayout(child, i, lp, true);
				} else {
					// The current child goes back to the adapter for reuse. A different returned
					// view replaces it at the same index.
					View newView = adapter.getView(i, child, this);
					if (newView != child) {
						removeDetachedView(child, false);
						// 移出布局
						removeViewInLayout(child);
						ViewGroup.LayoutParams lp = newView.getLayoutParams();
						if (lp == null) {
							lp = generateDefaultLayoutParams();
							newView.setLayoutParams(lp);
						}
						measureChild(newView, widthMode | columnWidth, heightMeasureSpec);
						// 添加到布局
						addViewInLayout(newView, i, lp, true);
					} else {
						measureChild(child, widthMode | columnWidth, heightMeasureSpec);
					}
				}
			}
		}
	}
}
