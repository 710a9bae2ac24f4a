/*
 * Lays adapter items out as a grid of equal-sized cells. measureChildren0 runs first: it works out
 * the row count, gets or reuses one child view per item from the adapter, measures it, and stores
 * the first child's measured size along with the total content height. layoutChildren then reads
 * numRows, childWidth and childHeight and places the children row by row, so it only gives a
 * correct grid after a measure pass.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.elnoren.core.Res;

/**
 * 网格布局的列表
 */
public class GridView extends AbsAdapterView<Adapter> {
	/**
	 * Set during measuring and read during layout. Stays 0 until the first measure with items and
	 * columns.
	 */
	int numRows;
	int verticalSpacing;
	private int childWidth;
	private int childHeight;

	@Override
	protected void layoutChildren() {
		// The base layout runs before the grid places any children.
		super.layoutChildren();
		// No items - don't bother
		if (getItemCount() == 0) {
			return;
		}
		int childrenCount = getChildCount();
		int top = getPaddingTop();
		// index advances across rows while i counts rows. Both bounds are checked, so a short last
		// row or a missing child ends the loop early.
		for (int i = 0, index = 0; i < numRows && index < childrenCount; i++) {
			View nextChild = getChildAt(index);
			// Half of horizontalFillSpacing goes before the first column, so the spare width is
			// split around the row.
			int left = horizontalFillSpacing / 2 + getPaddingLeft();
			nextChild.layout(left, top, childWidth + left, childHeight + top);
			left += childWidth;
			index++;
			for (int k = 1; k < numColumns && index < childrenCount; index++, k++) {
				nextChild = getChildAt(index);
				// Each later column is one horizontalSpacing plus one full horizontalFillSpacing
				// past the previous cell's right edge.
				left += horizontalSpacing + horizontalFillSpacing;
				nextChild.layout(left, top, childWidth + left, childHeight + top);
				left += childWidth;
			}
			top += childHeight + verticalSpacing;
		}
	}

	@Override
	protected void measureChildren0(int widthMeasureSpec, int heightMeasureSpec) {
		int size = getItemCount();
		if (numColumns > 0 && size > 0) {
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			// This is ceiling division. For example, 7 items in 3 columns gives 7/3 = 2 plus 1 for
			// the remainder, so 3 rows.
			numRows = size / numColumns;
			if (size % numColumns > 0) {
				numRows++;
			}
			for (int i = 0; i < size; i++) {
				View nextChild = getChildAt(i);
				if (nextChild == null) {
					// With no child at this index yet, the adapter makes a fresh view and it is
					// added at position i.
					nextChild = adapter.getView(i, null, this);
					ViewGroup.LayoutParams lp = nextChild.getLayoutParams();
					if (lp == null) {
						lp = generateDefaultLayoutParams();
						nextChild.setLayoutParams(lp);
					}
					// The width spec keeps the parent's mode but uses columnWidth as its size.
					measureChild(nextChild, widthMode | columnWidth, heightMeasureSpec);
					addViewInLayout(nextChild, i, lp, true);
				} else {
					// The existing child is passed as the convert view. If the adapter returns
					// another view, the old one is detached and replaced at the same index.
					View newView = adapter.getView(i, nextChild, this);
					if (newView != nextChild) {
						removeDetachedView(nextChild, false);
						// 移出布局
						removeViewInLayout(nextChild);
						ViewGroup.LayoutParams lp = newView.getLayoutParams();
						if (lp == null) {
							lp = generateDefaultLayoutParams();
							newView.setLayoutParams(lp);
						}
						measureChild(newView, widthMode | columnWidth, heightMeasureSpec);
						// 添加到布局
						addViewInLayout(newView, i, lp, true);
					} else {
						measureChild(nextChild, widthMode | columnWidth, heightMeasureSpec);
					}
				}
			}
			// Every cell takes the first child's measured size, so children of other sizes are
			// still laid out at this size.
			View v = getChildAt(0);
			childHeight = v.getMeasuredHeight();
			childWidth = v.getMeasuredWidth();
			// For example, 3 rows of 100px with 10px spacing and no padding gives 320.
			height = childHeight * numRows + verticalSpacing * (numRows - 1)
					+ getPaddingTop() + getPaddingBottom();
			// The gap between the column width and the child width is added to
			// horizontalFillSpacing, not assigned to it.
			horizontalFillSpacing += columnWidth - childWidth;
		}
	}

	public GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				Res.getResourceDeclareStyleableIntArray(context, "GridView"), defStyle, 0);
		// verticalSpacing is 0 unless the GridView_verticalSpacing attribute sets it. The
		// one-argument constructor never reads it.
		verticalSpacing = a.getDimensionPixelOffset(
				Res.getResourceDeclareStyleableInt(context, "GridView_verticalSpacing"), 0);
		a.recycle();
	}

	public GridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GridView(Context context) {
		super(context);
	}
}
