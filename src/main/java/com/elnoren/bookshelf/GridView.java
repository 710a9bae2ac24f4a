/*
 * A header-aware grid in which a long press lifts an item and a translucent copy of it is dragged
 * to a new slot. dispatchTouchEvent records the press, snapshots the item and schedules
 * mLongClickRunnable, which starts the drag, hides the item, resets the positions table and adds
 * the floating image to the WindowManager. While dragging, onTouchEvent moves the image,
 * onSwapItem shifts and animates neighbours through onMove, and mScrollRunnable auto-scrolls near
 * the edges; DragHeaderViewGridAdapter remaps positions so rebound views show the new order.
 * Release ends the drag and reports start and end, without header cells, to OnDragListener.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class GridView extends HeaderGridView
{
	/**
	 * 长按开始拖拽时用于震动的震动器
	 */
	private Vibrator mVibrator;
	/**
	 * 长按响应需要的毫秒数
	 */
	private long dragResponseMS = 600;
	/**
	 * 正在拖拽的标记
	 */
	private boolean isDrag = false;

	/**
	 * The floating drag image lives in its own window, placed through these params.
	 */
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowLayoutParams;
	/**
	 * Grid position, headers included, where the press began; mDragPosition is the slot the
	 * dragged item now occupies.
	 */
	private int mStartPosition;
	private int mDragPosition;
	/**
	 * mPoint2Item* is the finger's offset inside the pressed item and mOffset2* the raw-screen
	 * minus view-local difference; together they turn a touch point into the image window's
	 * origin.
	 */
	private int mPoint2ItemTop;
	private int mPoint2ItemLeft;
	private int mOffset2Top;
	private int mOffset2Left;
	private int mStatusHeight;
	/**
	 * Vertical travel beyond this many pixels cancels a pending long press.
	 */
	private int mTouchSlop;

	/**
	 * Set on each press to three quarters and one quarter of the height; mScrollRunnable scrolls
	 * toward later items while moveY is above mUpScrollBorder and toward earlier ones while it is
	 * below mDownScrollBorder.
	 */
	private int mUpScrollBorder;
	private int mDownScrollBorder;

	private ImageView mDragImageView;
	private Bitmap mDragBitmap;
	private int mDownX;
	private int mDownY;
	/**
	 * Latest drag coordinates, set only by onTouchEvent during a drag and read by mScrollRunnable
	 * between events; the ACTION_MOVE branch of dispatchTouchEvent uses locals of the same names.
	 */
	private int moveX;
	private int moveY;

	private View mStartDragItemView = null;

	/**
	 * Indexed by grid position; each entry records which child view currently shows that slot's
	 * content during a drag, so onMove animates the right views.
	 */
	private ArrayList<ViewPosition> positions = new ArrayList<GridView.ViewPosition>();
	private Handler mHandler = new Handler();
	/**
	 * Adapter positions, headers excluded, that cannot be picked up or dropped onto.
	 */
	private int mUndragablePositions[];
	private Rect mTouchFrame;
	/**
	 * Largest auto-scroll step, in pixels.
	 */
	private static final int speed = 100;

	private OnDragListener onDragListener;

	public GridView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public GridView(Context context)
	{
		this(context, null);
	}

	/**
	 * 设置Item的背景色、以及父控件对应的Item行数不足时的背景色
	 * @param canvas
	 */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Finds the bottom of the last FullWidthFixedViewLayout child, or 0 if none, then paints
		// gray bands one item high from there to the view's bottom before the children draw on
		// top; e.g. bottom 300, height 1000, item height 200 gives bands at 300, 500, 700 and 900.
		int i = getChildCount();
		int itemHeight = getContext().getResources().getDimensionPixelSize(R.dimen.grid_item_height);
		int itemWidth = getWidth();
		int parentHeight = getHeight();
		int bottom = 0;
		
		for (int j = 0; j < i; j++) {
			View view = getChildAt(j);
			if((view) instanceof FullWidthFixedViewLayout){
				bottom = view.getBottom();
			}
		}
		Rect rect = new Rect(0 , bottom  , itemWidth, bottom + itemHeight);
		
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#e6e9ed"));
		for (int k = bottom; k < parentHeight; k += itemHeight)
		{

			canvas.drawRect(rect, paint);
			rect.top+=itemHeight;
			rect.bottom+=itemHeight;

		}
		super.dispatchDraw(canvas);
	}

	public GridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// getStatusHeight casts the context, so this view must be created with an Activity.
		mVibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
		mWindowManager = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
		mStatusHeight = getStatusHeight(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnDragListener(OnDragListener l)
	{
		this.onDragListener = l;
	}

	public void setDragResponseMS(long dragResponseMS)
	{
		this.dragResponseMS = dragResponseMS;
	}

	public boolean isDragging()
	{
		return isDrag;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
			// A press on nothing, on a header cell or on an undragable slot passes straight
			// through without arming a drag.
			mDragPosition = mStartPosition = pointToPosition(mDownX, mDownY);
			if (mDragPosition == AdapterView.INVALID_POSITION || isHeaderViewPosition(mDragPosition) || isUndragablePosition(mDragPosition))
			{
				return super.dispatchTouchEvent(ev);
			}
			// The drag starts only if this runnable survives dragResponseMS; moving away or
			// releasing removes it.
			mHandler.postDelayed(mLongClickRunnable, dragResponseMS);
			mStartDragItemView = getChildAt(mDragPosition - getFirstVisiblePosition());
			mPoint2ItemTop = mDownY - mStartDragItemView.getTop();
			mPoint2ItemLeft = mDownX - mStartDragItemView.getLeft();

			// Raw minus local coordinates gives the grid's screen offset, used to place the drag
			// window.
			mOffset2Top = (int) (ev.getRawY() - mDownY);
			mOffset2Left = (int) (ev.getRawX() - mDownX);

			mDownScrollBorder = getHeight() / 4;
			mUpScrollBorder = getHeight() * 3 / 4;

			// The snapshot is taken on every armed press because the item is hidden as soon as the
			// drag starts.
			mStartDragItemView.setDrawingCacheEnabled(true);
			// 获取绘图缓存中的视图作为拖动的镜像
			mDragBitmap = Bitmap.createBitmap(mStartDragItemView.getDrawingCache());
			// 释放绘图缓存
			mStartDragItemView.destroyDrawingCache();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();
			// 如果我们在按下的item上面移动，只要不超过item的边界我们就不移除mRunnable
			if (!isTouchInItem(mStartDragItemView, moveX, moveY) || Math.abs(moveY - mDownY) > mTouchSlop)
			{
				// Only vertical travel is checked against the slop, so sideways movement inside
				// the item keeps the long press pending.
				mHandler.removeCallbacks(mLongClickRunnable);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Release or cancel drops both pending runnables, then ends any active drag, which
			// reports to the listener and removes the floating image.
			mHandler.removeCallbacks(mLongClickRunnable);
			mHandler.removeCallbacks(mScrollRunnable);
			if (this.isDrag && mDragImageView != null)
			{
				onStopDrag();
				isDrag = false;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// 正在拖拽的时候不交给父控件处理该事件
		if (this.isDrag)
		{
			return true;
		} else
		{
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public int pointToPosition(int x, int y)
	{
		Rect frame = mTouchFrame;
		// The rect is created on first use and reused on every later call.
		if (frame == null)
		{
			mTouchFrame = new Rect();
			frame = mTouchFrame;
		}

		final int count = getChildCount();
		// Children are scanned last to first. While dragging, undragable ones are skipped, so
		// those slots never become swap targets.
		for (int i = count - 1; i >= 0; i--)
		{
			if (isDrag && isUndragablePosition(getFirstVisiblePosition() + i))
			{
				continue;
			}
			final View child = getChildAt(i);
			child.getHitRect(frame);
			if (frame.contains(x, y))
			{
				return getFirstVisiblePosition() + i;
			}
		}
		return INVALID_POSITION;
	}

	/**
	 * 是否是固定位置的item(无法拖拽)
	 * @param dragPosition
	 * @return
	 */
	private boolean isUndragablePosition(int dragPosition)
	{
		if (mUndragablePositions != null)
		{
			// Stored positions are shifted by the header cells (header count times columns); e.g.
			// 1 header and 3 columns make stored 0 match grid position 3.
			int length = getHeaderViewCount() * getNumColumns();
			
			for (int pos : mUndragablePositions)
			{
				if (pos + length == dragPosition) return true;
			}
		}
		return false;
	}
	
	public void setUndragablePositions(int[] undragablePositions)
	{
		this.mUndragablePositions = undragablePositions;
	}

	private boolean isTouchInItem(View dragView, int x, int y)
	{
		// Without a pressed item this reports outside; both edges are inclusive.
		if (dragView == null)
		{
			return false;
		}
		int leftOffset = dragView.getLeft();
		int topOffset = dragView.getTop();
		if (x < leftOffset || x > leftOffset + dragView.getWidth())
		{
			return false;
		}

		if (y < topOffset || y > topOffset + dragView.getHeight())
		{
			return false;
		}

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// During a drag every event is consumed so the grid neither scrolls nor clicks; only moves
		// do work.
		if (this.isDrag && mDragImageView != null)
		{
			switch (ev.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				this.moveX = (int) ev.getX();
				this.moveY = (int) ev.getY();
				onDragItem(moveX, moveY);
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void createDragImage(Bitmap bitmap, int downX, int downY)
	{
		// Origin is the touch point minus the finger's offset in the item plus the grid's screen
		// offset, with the status bar height taken off y; e.g. downY 250, mPoint2ItemTop 50,
		// mOffset2Top 300, status 60 gives y 440.
		mWindowLayoutParams = new WindowManager.LayoutParams();
		mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
		mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowLayoutParams.x = downX - mPoint2ItemLeft + mOffset2Left;
		mWindowLayoutParams.y = downY - mPoint2ItemTop + mOffset2Top - mStatusHeight;
		mWindowLayoutParams.alpha = 0.55f;
		mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not focusable and not touchable, so touches keep reaching the grid underneath and the
		// drag continues.
		mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mDragImageView = new ImageView(getContext());
		mDragImageView.setImageBitmap(bitmap);
		mWindowManager.addView(mDragImageView, mWindowLayoutParams);
	}

	private void removeDragImage()
	{
		// Clearing the field marks that no image is shown, which the drag checks in onTouchEvent
		// and dispatchTouchEvent read, and makes repeated calls harmless.
		if (mDragImageView != null)
		{
			mWindowManager.removeView(mDragImageView);
			mDragImageView = null;
		}
	}

	private void onDragItem(int moveX, int moveY)
	{
		// Same placement formula as createDragImage, applied to the new touch point.
		mWindowLayoutParams.x = moveX - mPoint2ItemLeft + mOffset2Left;
		mWindowLayoutParams.y = moveY - mPoint2ItemTop + mOffset2Top - mStatusHeight;
		mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams); // 更新镜像的位置
		onSwapItem(moveX, moveY);
		if (this.onDragListener != null)
		{
			this.onDragListener.onDrag(moveX, moveY);
		}
		// Reposting replaces any pending step, so one scroll loop runs at a time.
		mHandler.removeCallbacks(mScrollRunnable);
		mHandler.post(mScrollRunnable);
	}

	private void onSwapItem(int moveX, int moveY)
	{
		int tempPosition = pointToPosition(moveX, moveY);
		// A move onto a new non-header slot shifts the items in between, then that slot becomes
		// the drag position.
		if (tempPosition != mDragPosition && tempPosition != AdapterView.INVALID_POSITION && !isHeaderViewPosition(tempPosition))
		{
			onMove(this.mDragPosition, tempPosition);
			mDragPosition = tempPosition;
		}
	}

	private void onMove(final int startPosition, final int endPosition)
	{
		// isUp means the item moves to a later position, so the items in between each shift one
		// slot earlier.
		boolean isUp = startPosition < endPosition;
		int length = getHeaderViewCount() * getNumColumns(); 
		ViewPosition vp;
		// 不可见的view重置为无效位置
		for (int i = 0; i < getFirstVisiblePosition() - getNumColumns(); i++)
		{
			vp = positions.get(i);
			vp.reset();
		}
		// Entries more than one row past the visible range are reset as well.
		for (int i = getLastVisiblePosition() + getNumColumns(); i < positions.size(); i++)
		{
			vp = positions.get(i);
			vp.reset();
		}
		// Empty visible entries take the current child; entries recorded under an older first
		// visible position are rebased, e.g. child 5 recorded at first visible 6, now 9: 5 + 6 - 9
		// = 2.
		for (int i = Math.max(getFirstVisiblePosition(), length); i <= getLastVisiblePosition(); i++)
		{
			vp = positions.get(i);
			if (positions.get(i).isInvalid())
			{
				vp.set(getChildAt(i - getFirstVisiblePosition()), i - getFirstVisiblePosition(), getFirstVisiblePosition());
			} else if (positions.get(i).firstVisiblePosition != getFirstVisiblePosition())
			{
				vp.position += vp.firstVisiblePosition - getFirstVisiblePosition();
				vp.firstVisiblePosition = getFirstVisiblePosition();
			}
		}
		Animation anim;
		int nowPosition;
		if (isUp)
		{
			vp = positions.get(startPosition);
			ViewPosition realVP;
			// Each later entry moves back one slot in the table while its view animates toward the
			// previous slot; the dragged entry then lands at endPosition.
			for (int i = startPosition + 1; i <= endPosition; i++)
			{
				nowPosition = i - getFirstVisiblePosition();
				realVP = positions.get(i);
				if (!(realVP.isInvalid()))
				{
					anim = getAnimation(nowPosition, realVP.position, isUp);
					View view = realVP.view;
					view.clearAnimation();
					view.startAnimation(anim);
					positions.set(i - 1, realVP);
				}
			}
			positions.set(endPosition, vp);
		} else
		{
			vp = positions.get(startPosition);
			ViewPosition realVP;
			// Mirror of the branch above: earlier entries move forward one slot and the dragged
			// entry lands at endPosition.
			for (int i = startPosition - 1; i >= endPosition; i--)
			{
				nowPosition = i - getFirstVisiblePosition();
				realVP = positions.get(i);
				if (!(realVP.isInvalid()))
				{
					anim = getAnimation(nowPosition, realVP.position, isUp);
					View view = realVP.view;
					view.clearAnimation();
					view.startAnimation(anim);
					positions.set(i + 1, realVP);
				}
			}
			positions.set(endPosition, vp);
		}
	}

	private Animation getAnimation(int nowPosition, int realPosition, boolean isUp)
	{
		// Offsets are in whole cells from where the view was laid out, as multiples of its size;
		// e.g. 3 columns, realPosition 4, nowPosition 4, up: from (0,0) to (0-1, 1-1) = (-1,0),
		// one cell left.
		int num = getNumColumns();
		int toPosition = isUp ? nowPosition - 1 : nowPosition + 1;
		int fromXValue = nowPosition % num - realPosition % num;
		int fromYValue = nowPosition / num - realPosition / num;
		int toXValue = toPosition % num - realPosition % num;
		int toYValue = toPosition / num - realPosition / num;
		Animation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fromXValue, TranslateAnimation.RELATIVE_TO_SELF, toXValue,
				TranslateAnimation.RELATIVE_TO_SELF, fromYValue, TranslateAnimation.RELATIVE_TO_SELF, toYValue);
		anim.setDuration(500);
		// The view stays at its shifted place until getView clears the animation on rebinding.
		anim.setFillAfter(true);
		anim.setFillEnabled(true);
		return anim;
	}

	private boolean isHeaderViewPosition(int position)
	{
		// Each header fills a whole row, so the first header-count times columns positions are
		// header cells.
		if (position < getHeaderViewCount() * getNumColumns()) { return true; }
		return false;
	}

	private void onStopDrag()
	{
		if (onDragListener != null)
		{
			// Reported positions exclude header cells, e.g. 1 header and 4 columns turn 6 to 9
			// into 2 to 5; onDragStart receives the raw grid position instead.
			int headViewCount = getHeaderViewCount() * getNumColumns();
			onDragListener.onDragStop(mStartPosition - headViewCount, mDragPosition - headViewCount);
		}
		removeDragImage();
	}

	private Runnable mLongClickRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (onDragListener != null)
			{
				onDragListener.onDragStart(mStartPosition);
			}
			isDrag = true;
			mVibrator.vibrate(50);
			mStartDragItemView.setVisibility(View.INVISIBLE);// 隐藏该item
			ViewPosition temp;
			int i = 0;
			// Every existing entry is reset, then the table grows with empty entries up to
			// getAdapter().getCount() so later lookups by position find an entry.
			for (i = 0; i < positions.size(); i++)
			{
				temp = positions.get(i);
				temp.reset();
			}
			if (positions.size() <= getAdapter().getCount())
			{
				for (; i < getAdapter().getCount(); i++)
				{
					positions.add(new ViewPosition(null, AdapterView.INVALID_POSITION, AdapterView.INVALID_POSITION));
				}
			}
			// The floating image uses the snapshot taken on press, placed at the press point.
			createDragImage(mDragBitmap, mDownX, mDownY);
		}
	};

	private Runnable mScrollRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Near the bottom the step is how far the last item reaches below the view, capped at
			// speed, or speed if it is off screen; near the top it is the first item's top, no
			// lower than -speed. Edge zones repost every 50 ms so scrolling continues while the
			// finger rests; the middle zone stops the loop.
			int offset = 0;
			if (moveY > mUpScrollBorder)
			{
				// Child index of the last adapter item, or null when it is not on screen.
				View view = getChildAt(getAdapter().getCount() - 1 - getFirstVisiblePosition());
				if (view != null)
				{
					offset = view.getBottom() - getHeight();
					if (speed < offset)
					{
						offset = speed;
					}
				} else
				{
					offset = speed;
				}
				mHandler.postDelayed(mScrollRunnable, 50);
			} else if (moveY < mDownScrollBorder)
			{
				View view = getChildAt(0 - getFirstVisiblePosition());
				if (view != null)
				{
					offset = view.getTop();

					if (-speed > offset)
					{
						offset = -speed;
					}
				} else
				{
					offset = -speed;
				}
				mHandler.postDelayed(mScrollRunnable, 50);
			} else
			{
				offset = 0;
				mHandler.removeCallbacks(mScrollRunnable);
			}
			// Scrolling moves a different item under the resting finger, so a swap is checked on
			// each step.
			onSwapItem(moveX, moveY);
			smoothScrollBy(offset, 200);
		}
	};

	/**
	 * 我们在怎么在初始化该对象的时候需要得到状态栏高度
	 * @param context
	 * @return
	 */
	private static int getStatusHeight(Context context)
	{
		// Uses the top of the window's visible frame; if that is 0 it reads the platform's
		// internal status_bar_height dimension by reflection, and stays 0 if that fails.
		int statusHeight = 0;
		Rect localRect = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
		statusHeight = localRect.top;
		if (0 == statusHeight)
		{
			try
			{
				Class<?> localClass = Class.forName("com.android.internal.R$dimen");
				Object localObject = localClass.newInstance();
				int i5 = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
				statusHeight = context.getResources().getDimensionPixelSize(i5);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return statusHeight;
	}

	/**
	 * view shows the slot's content, position is the child index it was laid out at, and
	 * firstVisiblePosition is the first visible position at that time, so the index can be rebased
	 * after scrolling.
	 */
	private class ViewPosition
	{
		View view;
		int position;
		int firstVisiblePosition;

		public ViewPosition(View view, int position, int firstVisiblePosition)
		{
			this.view = view;
			this.position = position;
			this.firstVisiblePosition = firstVisiblePosition;
		}

		public void reset()
		{
			this.view = null;
			this.position = AdapterView.INVALID_POSITION;
			this.firstVisiblePosition = AdapterView.INVALID_POSITION;
		}

		public void set(View view, int position, int firstVisiblePosition)
		{
			this.view = view;
			this.position = position;
			this.firstVisiblePosition = firstVisiblePosition;
		}

		public boolean isInvalid()
		{
			// Any missing field marks the entry empty.
			if (view == null || position == AdapterView.INVALID_POSITION || firstVisiblePosition == AdapterView.INVALID_POSITION) { return true; }
			return false;
		}
	}

	@Override
	protected HeaderViewGridAdapter createHeaderViewGridAdapter(ListAdapter adapter)
	{
		// Wraps the user adapter with the drag-aware adapter, so every bound view passes through
		// the remapping in getView.
		return new DragHeaderViewGridAdapter(mHeaderViewInfos, adapter);
	}

	public interface OnDragListener
	{
		public void onDrag(int moveX, int moveY);

		public void onDragStart(int startPosition);

		public void onDragStop(int startPosition, int endPosition);
	}

	public class DragHeaderViewGridAdapter extends HeaderViewGridAdapter
	{
		public DragHeaderViewGridAdapter(ArrayList<FixedViewInfo> mHeaderViewInfos, ListAdapter adapter)
		{
			super(mHeaderViewInfos, adapter);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled views may still carry a shift animation or hidden state from a drag, so
			// both are cleared first.
			if (convertView != null)
			{
				convertView.clearAnimation();
				convertView.setVisibility(View.VISIBLE);
			}

			if (isDrag)
			{
				// A rebound slot's entry is dropped; when that slot lies just outside the visible
				// range its old view is hidden and its animation cleared.
				ViewPosition vp = positions.get(position);
				if (!(vp.isInvalid()))
				{
					if (position == getFirstVisiblePosition() - 1 || position == getLastVisiblePosition() + 1)
					{
						vp.view.setVisibility(View.INVISIBLE);
						vp.view.clearAnimation();
					}
					vp.reset();
				}
				// Maps each slot to the item it must show: the drag slot shows the dragged item
				// and slots between shift by one; e.g. start 2, drag 5: slots 2, 3, 4 show items
				// 3, 4, 5 and slot 5 shows item 2.
				if (position == mDragPosition)
				{
					position = mStartPosition;
				} else if (mDragPosition > mStartPosition && position < mDragPosition && position >= mStartPosition)
				{
					position++;
				} else if (mDragPosition < mStartPosition && position > mDragPosition && position <= mStartPosition)
				{
					position--;
				}
			}
			View res = super.getView(position, convertView, parent);
			// The view bound to the dragged item stays hidden while the floating image stands in
			// for it.
			if (isDrag && position == mStartPosition)
			{
				res.setVisibility(View.INVISIBLE);
			}
			return res;
		}
	}
}
