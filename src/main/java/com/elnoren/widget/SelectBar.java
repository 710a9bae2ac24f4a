/*
 * Horizontal bar of TextView tabs with a drawable highlight that slides to the tapped tab.
 * initView, run after inflation, tags each TextView child with its index and wires its click to
 * changeSelectedView, which recolors the texts, moves the target rectangle and invalidates. onDraw
 * then steps currentRect toward targetRect by a tenth of the width per frame, and when a click's
 * slide ends it calls moveAnimationOver. setSelectedDrawable must be called before the first draw,
 * and the rectangles exist only after that draw.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义选择栏控件，支持滑动。
 */
public class SelectBar extends LinearLayout {
	protected static final String TAG = SelectBar.class.getSimpleName();
	private Paint paint;
	/**
	 * Set by a click and cleared in onDraw once the highlight arrives, so moveAnimationOver fires
	 * once per click and not after setCurItem.
	 */
	private boolean moveOver = false;
	/**
	 * Read only when onDraw first creates the rectangles, to place them over this tab.
	 */
	private int targetPosition = 0;
	private List<TextView> textViews;
	private Rect currentRect, targetRect;
	private Drawable selectedDrawable;
	private SelectedViewOnClickListener selectedViewOnClick;
	/**
	 * Read once in the constructor and never updated in this class.
	 */
	public int offSetX;

	public SelectBar(Context context) {
		this(context, null);
	}

	/**
	 * 定义一个选择栏控件，在该View的子TextView被点击的时候，会请求listener来刷新
	 * 
	 * @param context
	 * @param attrs
	 */
	public SelectBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// LinearLayout skips onDraw by default; without this the highlight would never be painted.
		setWillNotDraw(false);
		textViews = new ArrayList<TextView>();
		paint = new Paint();
		paint.setAntiAlias(true);
		offSetX = computeVerticalScrollOffset();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	private void initView() {
		int childCount = getChildCount();
		// A bar whose children are all non-TextViews passes this check but then fails at
		// getTextViewAt(0).
		if (childCount == 0)
			throw new RuntimeException(
					"at least put one text view in the xml for SelectBar");
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child instanceof TextView) {
				final TextView textView = (TextView) getChildAt(i);
				final OnClickListener viewOnClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						changeSelectedView((Integer) v.getTag());
						if (selectedViewOnClick != null) {
							selectedViewOnClick.onClick(v);
						} else {
							Log.e(TAG,
									"selectedViewOnClick is null, is it should be null?");
						}
					}
				};

				// The tag is the index in textViews, not in the child list, so children TextView,
				// divider, TextView get tags 0 and 1.
				textView.setTag(textViews.size());
				textView.setOnClickListener(viewOnClick);
				textViews.add(textView);
			}
		}
		setTextColor(getTextViewAt(0));
	}

	public TextView getTextViewAt(int index) {
		return textViews.get(index);
	}

	/**
	 * 变换选中的TextView
	 * 
	 * @param position
	 */
	public void changeSelectedView(int position) {
		// targetRect is created in the first onDraw, so this must run after the bar has drawn
		// once; targetPosition is not changed here.
		View targetView = getTextViewAt(position);
		setRectLocation(targetView, targetRect);
		setTextColor(targetView);
		moveOver = true;
		invalidate();
	}

	private void setRectLocation(View targetView, Rect rect) {
		rect.left = initLeft(targetView);
		rect.right = initRight(targetView);
		rect.top = initTop(targetView);
		rect.bottom = initBottom(targetView);
	}

	private void setTextColor(View selectedView) {
		for (int i = 0; i < textViews.size(); i++) {
			View child = getTextViewAt(i);
			if (child instanceof TextView) {
				if (child.equals(selectedView)) {
					((TextView) child).setTextColor(Color.WHITE);
				} else {
					((TextView) child).setTextColor(Color.rgb(14, 111, 231));
				}
			}
		}
	}

	/**
	 * 设置开始显示的滑动TextView位置。
	 * 
	 * @param position
	 *            TextView的位置
	 */
	public void setCurItem(final int position) {
		// Setting both rectangles to the same tab makes the highlight appear there at once instead
		// of sliding, and moveOver stays false, so no callback fires.
		targetPosition = position;
		setTextColor(getTextViewAt(position));
		// 在post中设置，等待子View布局完成后再取位置
		post(new Runnable() {
			@Override
			public void run() {
				setRectLocation(getTextViewAt(position), targetRect);
				setRectLocation(getTextViewAt(position), currentRect);
			}
		});
	}

	/**
	 * 设置每个子TextView的点击效果
	 * 
	 * @param selectedViewOnClick
	 */
	public void setSelectedViewOnClickListener(
			SelectedViewOnClickListener selectedViewOnClick) {
		this.selectedViewOnClick = selectedViewOnClick;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A 500 px bar moves 50 px per frame: going from left 0 to a target at 220 it draws at 50,
		// 100, 150 and 200, then the gap of 20 is under 50, so it snaps to 220.
		final int moveDistance = getWidth() / 10;// 可以自己调整一下能使滑动效果逼真
		paint.setColor(Color.rgb(14, 111, 231));
		paint.setStyle(Paint.Style.FILL);
		final View initRectView = getTextViewAt(targetPosition);
		initRect(initRectView);
		// Snapping before stepping keeps the highlight from overshooting and swinging around the
		// target.
		if (Math.abs(currentRect.left - targetRect.left) < moveDistance) {
			currentRect.left = targetRect.left;
			currentRect.right = targetRect.right;
		}
		if (currentRect.left > targetRect.left) {
			currentRect.left -= moveDistance;
			currentRect.right -= moveDistance;
			invalidate();
		}
		if (currentRect.left < targetRect.left) {
			currentRect.left += moveDistance;
			currentRect.right += moveDistance;
			invalidate();
		}
		if (currentRect.left == targetRect.left && moveOver) {
			if (selectedViewOnClick != null) {
				selectedViewOnClick.moveAnimationOver();
			} else {
				Log.e(TAG, "selectedViewOnClick is null, is it should be null?");
			}
			moveOver = false;
		}
		// Only left and right change while sliding; top and bottom keep the values they got when
		// the rectangle was set.
		selectedDrawable.setBounds(currentRect.left, currentRect.top,
				currentRect.right, currentRect.bottom);
		selectedDrawable.draw(canvas);
	}

	private void initRect(View initRectView) {
		if (currentRect == null) {
			currentRect = new Rect(initLeft(initRectView),
					initTop(initRectView), initRight(initRectView),
					initBottom(initRectView));
		}
		if (targetRect == null) {
			targetRect = new Rect(initLeft(initRectView),
					initTop(initRectView), initRight(initRectView),
					initBottom(initRectView));
		}
	}

	private int initBottom(View initRectView) {
		return initRectView.getBottom();
	}

	private int initTop(View initRectView) {
		return initRectView.getTop();
	}

	private int initRight(View initRectView) {
		return initRectView.getRight();
	}

	private int initLeft(View initRectView) {
		return initRectView.getLeft();
	}

	public Drawable getSelectedDrawable() {
		return selectedDrawable;
	}

	public void setSelectedDrawable(Drawable selectedDrawable) {
		this.selectedDrawable = selectedDrawable;
	}

	/**
	 * Callback for tab clicks and for the end of the slide that a click started.
	 */
	public interface SelectedViewOnClickListener {
		/** 子TextView被点击后需要做的事情 */
		void onClick(View selecttedView);

		/** 滑动效果完成 */
		void moveAnimationOver();
	}
}
