/*
 * A touch-driven overlay that turns gestures into reader notes: straight lines, rectangles,
 * freehand strokes, tags and link regions, chosen by mNoteStyle. A press records a start point and
 * starts a 500 ms DelayThread; if the finger is still down and has not moved, DelayHandler
 * screenshots the root view and enters exact-trace mode, where onDraw shows a magnified zone
 * through NotePopViewContainer. Moves update the end point and repaint only the affected
 * rectangle. On release the points are shifted into page space and clamped by makeInBookPaper,
 * then stored as a NoteLayer or TagLayer taken from NoteContainer caches, or routed through the
 * link dialog first. setNoteContainer and setNotePopViewContainer must run before any touch
 * reaches the view, and createOverlayBitmap before exact-trace drawing, because those fields are
 * used without null checks.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.core.Res;
import com.elnoren.core.util.DisplayUtil;

import java.util.HashMap;
import java.util.LinkedList;

public class NoteView extends View {
	/**
	 * mNoteStyle values as used here: 0 or negative disables drawing, 1 and 3 draw straight lines,
	 * 2 places tags, 4 draws rectangles, 5 draws freehand, 6 marks a link region, and 7 means a
	 * note menu is open.
	 */
	public int mNoteStyle, mColorStyle;
	private int mNotePreStyle;// 如果当前菜单不是笔记编辑菜单而转入则之前的笔记编辑模式保存在此
	private float mSx, mSy, mEx, mEy;// 笔迹开始x,y;结束x,y
	/**
	 * mLx/mLy hold the previous end point, copied from mEx/mEy at the end of every onTouchEvent,
	 * so drawRect and drawLine can also repaint where the last frame drew.
	 */
	private float mLy;
	private float mLx;
	public Paint mPaint;
	private NotePopViewContainer mNotePopViewContainer;
	private Context mContext;
	private LiberalLine mLiberalLine;
	private float mPenWidth;// 画笔宽度
	/**
	 * Stroke width is pen width times this zoom, and coordinates handed to layers are divided by
	 * it.
	 */
	private float mZoomCurValue = 1;
	private Handler mNoteHandler;
	private NoteLinkEditDialog noteLinkEditDlg;
	private NoteLink mNoteLink;
	private HashMap<Integer, Integer> mPageInfo;
	private int mStartPage;

	/** 笔记容器 */
	private NoteContainer mNoteContainer;
	/**
	 * Written on the UI thread and read by DelayThread after its sleep: isMoved turns true once
	 * the finger travels more than 5 px, and isUped stays false between down and up.
	 */
	private boolean isMoved = false;
	private boolean isUped = true;
	public boolean isExactModel = false;// 精准定位模式，不显示任何污点，只用于画面
	private boolean isExactTraceModel = false;// 精准绘图追踪模式，可使得绘制点更精确，长按屏幕后出现

	private boolean isClear = false;// 笔迹是否被清除，是则onDraw时不重画

	/**
	 * Guarded by its own monitor, because each DelayThread removes itself from the list on its own
	 * thread.
	 */
	private LinkedList<DelayThread> delayThreadList;// 延时线程集合，用于停止延时线程
	private DelayHandler delayHandler; // 定义一个handler
	/**
	 * Size of the magnified zone cropped from the screenshot, and also the size of bmOverlay.
	 */
	private final int zoneBmW = 100;// 指定的选取区域位图的宽
	private final int zoneBmH = 45;// 指定的选取区域位图的高

	// ////////////////////以下是工具,用于区域构造Bitmap/////////////////////////////////////////////////////////////
	private Bitmap bmOverlay = null;// 叠加层位图
	private Canvas overlayCanvas = null;// 叠加层画笔
	private Bitmap bm1 = null, bm2 = null;
	/**
	 * getZoneBitmap subtracts this from the view y when mapping into screenshot rows.
	 */
	private int statusBarHeight = 0; // 获取statusbar 的高度

	// ////////////////////////////////////////////////////////////////////////

	/*
	 * 构造函数
	 */
	public NoteView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		mColorStyle = -2130771968;

		mNoteStyle = 0;
		mNotePreStyle = mNoteStyle;
		mPaint = new Paint();
		mPenWidth = 10;
		// The initial paint is stroked with a round cap, width 10 times the initial zoom of 1.
		paintChooser(Paint.Style.STROKE, Paint.Cap.ROUND, 10);
		delayThreadList = new LinkedList<DelayThread>();
		delayHandler = new DelayHandler();
	}

	/*
	 * 画笔事件处理
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 0 表示不可绘制笔迹
		if (mNoteStyle == 0 || mNoteStyle < 0) {
			// Returning false lets the touch pass to views underneath, and clearing mHoldEvent
			// tells the container not to keep it.
			mNoteContainer.mHoldEvent = false;
			return false;
		}
		// A page with no size yet consumes the touch without drawing anything.
		if (mNoteContainer.getmPageHeight() == 0||mNoteContainer.getmPageWidth() == 0) {
			return true;
		}
		int touchAction = event.getAction();
		switch (touchAction) {
		case MotionEvent.ACTION_DOWN:
			// While exact mode is on, the down event is ignored, so the start point chosen during
			// the previous long press stays in place and the next drag begins there.
			if (!isExactModel) {
				// 7 为笔记菜单状态
				if (this.mNoteStyle == 7) {
					this.mNoteStyle = mNotePreStyle;
				}
				// 2 为标签
				if (mNoteStyle != 2)
					mNotePopViewContainer.setSelectedNote(null);
				mSx = (int) event.getX();
				mSy = (int) event.getY();

				// 初始化X,Y点的坐标
				mEx = mSx;
				mEy = mSy;
				mLx = mSx;
				mLy = mSy;

				// 5 为自由线
				if (mNoteStyle == 5) {
					// The freehand line is started with the zoom and the page's top-left, so it
					// can record points relative to the page.
					mLiberalLine = new LiberalLine();
					mLiberalLine.liberalStart1(mSx, mSy, mZoomCurValue,
							mNoteContainer.getPageLTPoint().x, mNoteContainer
									.getPageLTPoint().y);
				}
				isMoved = false;
				isUped = false;
				// Arms the long-press check; cancleDelayThread on a move or on release disarms it.
				postDelay(500);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mNoteStyle != 2) {
				if (isExactTraceModel) {
					// In trace mode the start point follows the finger. The repaint area is the
					// union of the old and new 50 px neighbourhoods, so the old point is erased
					// and the new one drawn.
					Rect rect = new Rect((int) mSx - 50, (int) mSy - 50,
							(int) mEx + 50, (int) mEy + 50);
					mSx = (int) event.getX();
					mSy = (int) event.getY();
					mEx = mSx;
					mEy = mSy;
					rect.union((int) mSx - 50, (int) mSy - 50, (int) mEx + 50,
							(int) mEy + 50);
					invalidate(rect);
				} else {
					mEx = (int) event.getX();
					mEy = (int) event.getY();
					// Example: moving from (100,100) to (104,103) stays a press, while (106,100)
					// sets isMoved and cancels the pending long press.
					if (!isMoved
							&& (Math.abs(mSx - mEx) > 5.0F || Math
									.abs(mSy - mEy) > 5.0F)) {
						isMoved = true;
						cancleDelayThread();
					}
					// 3、1 为直线类笔迹，4 为矩形，6 为链接编辑
					if (mNoteStyle == 3
							|| mNoteStyle == 1) {
						drawLine();
					} else if (mNoteStyle == 5) {
						drawLiberalLine();
					} else if (mNoteStyle == 4
							|| mNoteStyle == 6) {
						drawRect();
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			isUped = true;
			cancleDelayThread();
			if (isExactTraceModel) {
				// Releasing after a long press switches to exact mode and keeps the precise point.
				// A freehand line is restarted there, so the next drag continues from it.
				isExactModel = true;
				isExactTraceModel = false;
				Rect rect = new Rect((int) mSx - 50, (int) mSy - 50,
						(int) mEx + 50, (int) mEy + 50);
				invalidate(rect);
				if (mNoteStyle == 5) {
					mLiberalLine = new LiberalLine();
					mLiberalLine.liberalStart1(mSx, mSy, mZoomCurValue,
							mNoteContainer.getPageLTPoint().x, mNoteContainer
									.getPageLTPoint().y);
				}
			} else {
				// A press without movement over existing notes selects the first touched layer,
				// opens its menu, and parks the style at 7 until the next down.
				if (!isMoved
						&& mNotePopViewContainer.mTouchedLayerList != null
						&& mNotePopViewContainer.mTouchedLayerList.size() > 0) {
					// 点中一个笔迹，暂时只取第一个笔迹
					mNotePopViewContainer
							.setSelectedNote(mNotePopViewContainer.mTouchedLayerList
									.get(0));
					mNotePopViewContainer.showNoteMenuPopup((int) mEx,
							(int) mEy, true);
					mNotePreStyle = mNoteStyle;// 保存最近一次笔记编辑style
					mNoteStyle = 7;
				}
				if (mNoteStyle == 5) {
					// For freehand, the stroke's bounding box replaces the start and end points
					// before clamping.
					mSx = mLiberalLine.getMinX();
					mSy = mLiberalLine.getMinY();
					mEx = mLiberalLine.getMaxX();
					mEy = mLiberalLine.getMaxY();

					mLiberalLine.liberalUp(mZoomCurValue, mSx, mSy);
				}
				if (isExactModel) {
					isExactModel = false;
				}
				// Converts all four points to page-relative values. If the gesture lies wholly
				// left or right of the page, nothing is created, although the points stay shifted.
				boolean isInBookPaper = makeInBookPaper();
				if (isInBookPaper) {
					if (mNoteStyle == 2) {
						// In tag mode, a release creates a tag at the end point unless a menu is
						// open, in which case it only clears the selection.
						if (!mNotePopViewContainer.isNoteMenuPopupShowing()) {
							TagLayer tl = addNewTagLayer();
							mNotePopViewContainer.setSelectedNote(tl);
							mNotePopViewContainer
									.showNoteMenuPopup(0, 0, true);
						} else {
							mNotePopViewContainer.setSelectedNote(null);
						}
					} else if (Math.abs(mSx - mEx) >= 5
							|| Math.abs(mSy - mEy) >= 5) {
						if (mNoteStyle == 5) {
							// Compensates for clamping on the left. Example: min x 30 and page
							// left 50 give mSx -20, which is clamped to 0, so the offset drops by
							// 0 + 50 - 30 = 20.
							mLiberalLine.setmOffsetX(mLiberalLine.getmOffsetX()
									- (mSx + mNoteContainer.getPageLTPoint().x - mLiberalLine
											.getMinX()));
						}

						if (mNoteStyle == 6) {
							showEditLinkDialog();
						} else {
							saveView2NoteLayer();
							// Repaints the stroke area padded by the pen width, then collapses the
							// end onto the start so onDraw stops drawing the live shape.
							invalidate((int) (mSx - mPenWidth),
									(int) (mSy - mPenWidth),
									(int) (mEx + mPenWidth),
									(int) (mEy + mPenWidth));
							mEx = mSx;
							mEy = mSy;// 恢复工作点

						}
					} else {
						// Erases the tiny preview and sets isClear so the next onDraw skips
						// drawing it.
						invalidate((int) mSx - 40, (int) mSy - 40,
								(int) mEx + 40, (int) mEy + 40);
						mSx = mEx;
						mSy = mEy;// 恢复工作点,移动距离过小时放弃生成笔记
						isClear = true;
					}
				}
			}
			// A note touched by a stroke is not a note tapped: the next tap must not select it.
			mNotePopViewContainer.mTouchedLayerList.clear();
			break;
		}
		// Remembers this end point as the previous one for the next move's union repaint.
		mLx = mEx;
		mLy = mEy;
		return true;
	}

	/**
	 * Takes a recycled TagLayer from the container cache, refilling the cache when it is empty.
	 * The tag is placed as a 40 dp square at the end point, converted back to unzoomed units; for
	 * example, zoom 2 and mEx 300 give x 150. It is positioned with the current layer offsets,
	 * registered as in use, then shown.
	 */
	public TagLayer addNewTagLayer() {
		if (mNoteContainer.mTagCache.isEmpty())
			mNoteContainer.addTagCache();
		TagLayer tl = mNoteContainer.mTagCache.pop();
		float mX = mEx / mZoomCurValue, mY = mEy / mZoomCurValue;
		tl.init(mX, mY,
				mX + DisplayUtil.dp2px(getContext(), 40.0F),
				mY + DisplayUtil.dp2px(getContext(), 40.0F),
				mZoomCurValue, "", mNoteContainer, mNotePopViewContainer,
				this);
		tl.onChange(mZoomCurValue, mNoteContainer.getLayerOffsetX(),
				mNoteContainer.getLayerOffsetY());
		mNoteContainer.addTagInUse(tl);
		tl.show();
		tl.invalidate();
		return tl;
	}

	/**
	 * Opens at most one dialog at a time, for a new NoteLink of type 3. OK saves the note only if
	 * the link attributes were accepted. OK, cancel and a touch outside all reset the working
	 * point, and dismissal repaints the view.
	 */
	private void showEditLinkDialog() {

		if (noteLinkEditDlg == null || !noteLinkEditDlg.isShowing()) {

			mNoteLink = new NoteLink(getContext());
			mNoteLink.setmNoteHandler(mNoteHandler);
			noteLinkEditDlg = new NoteLinkEditDialog(
					mContext,
					Res.getResourceId(mContext, "style", "MyDialog"));
			noteLinkEditDlg.setPageInfo(mPageInfo, mStartPage);

			mNoteLink.setmType(3);
			noteLinkEditDlg.setNoteLink(mNoteLink);

			noteLinkEditDlg
					.setNoteLinkEditOkOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							boolean isNoteLinkSet = noteLinkEditDlg
									.setNoteLinkAttribute();
							if (isNoteLinkSet) {
								saveView2NoteLayer();
								mEx = mSx;
								mEy = mSy;// 恢复工作点
							}
							noteLinkEditDlg.dismiss();

						}
					});

			noteLinkEditDlg
					.setNoteLinkEditCancelOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mEx = mSx;
							mEy = mSy;// 恢复工作点
							noteLinkEditDlg.dismiss();
						}
					});
			noteLinkEditDlg
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface paramDialogInterface) {
							mEx = mSx;
							mEy = mSy;// 恢复工作点
						}
					});
			noteLinkEditDlg.setCanceledOnTouchOutside(true);

			noteLinkEditDlg
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							invalidate();

						}
					});

			noteLinkEditDlg.show();

		}
	}

	/**
	 * 延时执行操作，用于处理长按时间出现精准模式
	 * 
	 * @param delay
	 *            延时时间
	 */
	private void postDelay(int delay) {
		// Each press adds one thread; a thread leaves the list by itself once its sleep ends.
		DelayThread t = new DelayThread(delay);
		synchronized (delayThreadList) {
			delayThreadList.add(t);
		}
		t.start();
	}

	/**
	 * 取消延时执行线程的操作
	 */
	private void cancleDelayThread() {
		// Cancelling only marks the threads. They still finish sleeping, then skip the message and
		// remove themselves.
		synchronized (delayThreadList) {
			for (DelayThread t : delayThreadList) {
				t.setCancled(true);
			}
		}
	}

	/**
	 * After sleeping, sends message 0 only if the finger is still down, unmoved and not cancelled;
	 * otherwise it just ends.
	 */
	class DelayThread extends Thread {
		private boolean isCancled = false;
		private int delay;

		public DelayThread(int delay) {
			this.delay = delay;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(delay);
				if (!isMoved && !isUped && !isCancled)
					delayHandler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			synchronized (delayThreadList) {
				delayThreadList.remove(this);
			}
		}

		public boolean isCancled() {
			return isCancled;
		}

		public void setCancled(boolean isCancled) {
			this.isCancled = isCancled;
		}
	}

	/**
	 * Built in the constructor with no looper argument, so messages run on the looper of the
	 * thread that built the view.
	 */
	class DelayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Drops old screenshots before capturing a new one of the whole root view. The
				// next onDraw uses it for the magnifier.
				if (bm1 != null && !bm1.isRecycled()) {
					bm1.recycle();
					bm1 = null;
				}
				if (bm2 != null && !bm2.isRecycled()) {
					bm2.recycle();
					bm2 = null;
				}
				bm1 = null;
				bm2 = getScreenBitmap(getRootView());// 获取ROOT的Window的整个屏幕的截屏

				isExactTraceModel = true;
				break;

			default:
				break;
			}
		}

	}

	private boolean makeInBookPaper() {
		// Only horizontal escapes reject the gesture; vertical overflow is just clamped. Example,
		// page width 600: points at 650 and 700 return false, while -10 and 100 clamp the start to
		// 0 and return true.
		boolean flag = false;// 为了防止出现比如笔记的开始坐标在容器的左上角外的，只画了左方或上方擦除线的问题，恢复到没发生之前
		mSx -= mNoteContainer.getPageLTPoint().x;
		mSy -= mNoteContainer.getPageLTPoint().y;
		mEx -= mNoteContainer.getPageLTPoint().x;
		mEy -= mNoteContainer.getPageLTPoint().y;
		if (!((mSx < 0 && mEx < 0) || (mSx > mNoteContainer.getCurBookWidth() && mEx > mNoteContainer
				.getCurBookWidth()))) {// 设置成不可画出界
			if (mSx < 0)
				mSx = 0;
			if (mSx > mNoteContainer.getCurBookWidth())
				mSx = mNoteContainer.getCurBookWidth();
			if (mSy < 0)
				mSy = 0;
			if (mSy > mNoteContainer.getCurBookHeight())
				mSy = mNoteContainer.getCurBookHeight();
			if (mEx < 0)
				mEx = 0;
			if (mEy < 0)
				mEy = 0;
			if (mEx > mNoteContainer.getCurBookWidth())
				mEx = mNoteContainer.getCurBookWidth();
			if (mEy > mNoteContainer.getCurBookHeight())
				mEy = mNoteContainer.getCurBookHeight();
			flag = true;
		}
		return flag;
	}

	/**
	 * 矩形选区
	 */
	private void drawRect() {
		// The rectangle stays anchored at the start point. Repainting the union of the new and
		// previous extents, padded by the stroke width, erases the old outline.
		Rect rect = new Rect();
		rect.set((int) (Math.min(mSx, mEx) - mPaint.getStrokeWidth()),
				(int) (Math.min(mSy, mEy) - mPaint.getStrokeWidth()),
				(int) (Math.max(mSx, mEx) + mPaint.getStrokeWidth()),
				(int) (Math.max(mSy, mEy) + mPaint.getStrokeWidth()));
		rect.union((int) (Math.min(mSx, mLx) - mPaint.getStrokeWidth()),
				(int) (Math.min(mSy, mLy) - mPaint.getStrokeWidth()),
				(int) (Math.max(mSx, mLx) + mPaint.getStrokeWidth()),
				(int) (Math.max(mSy, mLy) + mPaint.getStrokeWidth()));
		invalidate(rect);
	}

	/**
	 * 画自由线的
	 */
	private void drawLiberalLine() {
		mLiberalLine.setBorder((int) mPenWidth);
		Rect rect = mLiberalLine.liberalMove1(mEx, mEy, mZoomCurValue,
				mNoteContainer.getPageLTPoint().x, mNoteContainer
						.getPageLTPoint().y);
		if (rect != null)
			invalidate(rect);
	}

	private void drawLine() {

		// Moves of under 2 px on both axes are ignored. Otherwise the end is snapped so the line
		// is horizontal or vertical; an exact 45 degree slope snaps to vertical, like case 1.
		if (!(Math.abs(mSx - mEx) < 2 && Math.abs(mSy - mEy) < 2)) {
			Rect rect = new Rect();
			switch (isLineHV(mSx, mSy, mEx, mEy)) {
			case 0:// 水平
				mEy = mSy;
				break;
			case 1:// 竖直
				mEx = mSx;
				break;
			case 2:// 倾斜
				mEx = mSx;
				break;
			default:
				break;
			}
			// Two invalidations: the new line's area and the previous end's area, so the old line
			// is erased.
			rect.set((int) (Math.min(mSx, mEx) - mPaint.getStrokeWidth()),
					(int) (Math.min(mSy, mEy) - mPaint.getStrokeWidth()),
					(int) (Math.max(mSx, mEx) + mPaint.getStrokeWidth()),
					(int) (Math.max(mSy, mEy) + mPaint.getStrokeWidth()));
			invalidate(rect);
			rect.set((int) (Math.min(mSx, mLx) - mPaint.getStrokeWidth()),
					(int) (Math.min(mSy, mLy) - mPaint.getStrokeWidth()),
					(int) (Math.max(mSx, mLx) + mPaint.getStrokeWidth()),
					(int) (Math.max(mSy, mLy) + mPaint.getStrokeWidth()));
			invalidate(rect);
		}
	}

	private void saveView2NoteLayer() {
		// Reuses a cached NoteLayer. The current freehand line and link are attached whatever the
		// style, and coordinates are divided by zoom to get page units. Style 1 always uses width
		// 20.
		if (mNoteContainer.mMarkCache.isEmpty())
			mNoteContainer.addMarkCache();
		NoteLayer nl = mNoteContainer.mMarkCache.pop();
		nl.setmLiberalLine(mLiberalLine);
		nl.setmNoteLink(mNoteLink);
		nl.mStyle = this.mNoteStyle;
		nl.setmZoomCurValue(mZoomCurValue);
		nl.init(mSx / mZoomCurValue, mSy / mZoomCurValue, mEx / mZoomCurValue,
				mEy / mZoomCurValue, this, null, mNoteContainer,
				mNotePopViewContainer);
		if (mNoteStyle == 1)
			nl.setmPaintCurWidth(20);
		else
			nl.setmPaintCurWidth(mPenWidth);
		nl.onChange(mZoomCurValue, mNoteContainer.getLayerOffsetX(),
				mNoteContainer.getLayerOffsetY());
		mNoteContainer.addMarkInUse(nl);
	}

	/**
	 * x0,y0 to x1,y1 定义2维坐标系后的直线横竖倾斜判断，增强浮动范围 返回0水平 1竖直 2倾斜
	 */
	private int isLineHV(float x0, float y0, float x1, float y1) {
		float diffx = Math.abs(x1 - x0);
		float diffy = Math.abs(y1 - y0);

		if (diffy == 0 || diffy / diffx < 1)
			return 0;// 0水平
		else if (diffx == 0 || diffy / diffx > 1)
			return 1;// 1竖直
		else
			return 2;// 2倾斜
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draws the tracking point and a 100 by 45 zone whose origin is 50 left and 22 above the
		// point, which centres it on the point.
		if (isExactTraceModel) {
			canvas.drawPoint(mSx, mSy, mPaint);

			/***************** show zoom bitmap ************************/
			// 提取一个区域Bitmap 水印效果
			Bitmap zoomedBm = getZoneBitmap((int) mSx - 50, (int) mSy - 22,
					zoneBmW, zoneBmH);
			if (zoomedBm != null) {
				mNotePopViewContainer.showZoomedImg(zoomedBm, (int) mSx,
						(int) mSy);
			}
			/***************************************/
		} else {
			if (isExactModel) {
				canvas.drawPoint(mSx, mSy, mPaint);
				mNotePopViewContainer.hideZoomedImg();
			}
			// isClear suppresses exactly one redraw of the live shape after a discarded gesture.
			if (isClear) {
				isClear = false;
			} else {
				switch (mNoteStyle) {
				case 3:
				case 1:
					canvas.drawLine(mSx, mSy, mEx, mEy, mPaint);
					break;
				case 5:
					if (mLiberalLine != null)
						mLiberalLine.draw(canvas, mPaint);
					break;
				case 4:
					canvas.drawRect(mSx, mSy, mEx, mEy, mPaint);
					break;
				case 6:
					// Link regions get a 2 px outline, then a translucent fill. The colour is
					// restored afterwards, but the paint is left in FILL style at the unscaled pen
					// width.
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setStrokeWidth(2);
					canvas.drawRect(mSx, mSy, mEx, mEy, mPaint);
					mPaint.setStyle(Paint.Style.FILL);

					mPaint.setColor(0x20FFFF00);
					mPaint.setStrokeWidth(mPenWidth);
					canvas.drawRect(mSx, mSy, mEx, mEy, mPaint);
					mPaint.setColor(mColorStyle);
					break;
				default:
					break;
				}
			}

		}
	}

	/*
	 * 1、Paint.Style.STROKE//描边 1、Paint.Style.FILL//填充（默认）
	 * 2、Join.BEVEL//斜角 2、Join.MITER//尖角（默认） 2、Join.ROUND//圆弧
	 * 3、Cap.BUTT//平头 3、Cap.ROUND//圆形线帽 3、Cap.SQUARE//方形线帽
	 */
	public void paintChooser(Paint.Style style, Paint.Cap cap, float mPenWidth) {

		// The width passed in is multiplied by the current zoom.
		mPaint.setColor(mColorStyle);
		mPaint.setAntiAlias(true);
		mPaint.setDither(false);
		mPaint.setStyle(style);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(cap);
		// 笔宽设置
		mPaint.setStrokeWidth(mZoomCurValue * mPenWidth);
	}

	public void resetPaint() {
		// Styles 0, 2 and 7 leave the paint unchanged.
		switch (mNoteStyle) {
		case 1:
			paintChooser(Paint.Style.FILL, Paint.Cap.ROUND, 20);
			break;
		case 3:
		case 5:
			paintChooser(Paint.Style.FILL, Paint.Cap.SQUARE, mPenWidth);
			break;
		case 4:
			paintChooser(Paint.Style.FILL, Paint.Cap.ROUND, 10);
			break;
		case 6:
			paintChooser(Paint.Style.STROKE, Paint.Cap.ROUND, 5);
			break;
		default:
			break;
		}
	}

	// /////////////////////////////////////////////////////
	/*
	 * 获取状态栏高度
	 */
	public static int getStatusBarHeight(View v) {

		// The visible frame's top edge stands for the status bar height; negative values become 0.
		View viewRoot = v.getRootView();
		Rect frame = new Rect();
		viewRoot.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		if (statusBarHeight < 0) {
			statusBarHeight = 0;
		}
		return statusBarHeight;
	}

	private Bitmap getZoneBitmap(int x, int y, int width, int height) {
		Bitmap returnBm = null;

		if (bm2 != null) {
			Bitmap newBm1 = null, newBm2 = null;

			// Returns null when the crop origin falls left of or above the screenshot. Right and
			// bottom overflow are pulled back inside, so the full 100 by 45 zone is still cut.
			if (x >= 0 && y - statusBarHeight >= 0) {
				if (x + width > bm2.getWidth()) {
					x = bm2.getWidth() - width;
				}
				if (y - statusBarHeight + height > bm2.getHeight()) {
					y = bm2.getHeight() - height + statusBarHeight;
				}
				newBm2 = Bitmap.createBitmap(bm2, x,
						y - statusBarHeight, width,
						height);

				int px = width / 2;
				int py = height / 2;
				// Draws the crop and a centre dot into the shared overlay bitmap, then rounds its
				// corners with radius 12 into a new bitmap.
				returnBm = overlay(newBm1, newBm2, px, py);
				// 圆角处理
				returnBm = getRCB(returnBm, 12);
			}
		}
		return returnBm;
	}

	/*
	 * 获取屏幕的截图
	 */
	public static Bitmap getScreenBitmap(View view) {
		// The drawing cache is copied before caching is turned off, so the returned bitmap belongs
		// to the caller.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bmp = view.getDrawingCache();
		Bitmap bm = Bitmap.createBitmap(bmp);
		view.setDrawingCacheEnabled(false);
		return bm;
	}

	/*
	 * 利用LayerDrawable将两张位图叠加
	 */
	public static LayerDrawable addBitmap(Bitmap bm1, Bitmap bm2) {
		Drawable[] array = new Drawable[2];
		array[0] = new BitmapDrawable(bm1);
		array[1] = new BitmapDrawable(bm2);
		// Both layers have zero insets, so bm2 is drawn directly over bm1 at full size.
		LayerDrawable la = new LayerDrawable(array);
		// 采用LayerDrawable的left,top,right,bottom的方式也可看到事实上的图片叠加
		la.setLayerInset(0, 0, 0, 0, 0);
		la.setLayerInset(1, 0, 0, 0, 0);
		return la;
	}

	/*
	 * 利用叠加层canvas将bm2绘制到叠加层位图上，并在(px, py)处画一个点
	 * 
	 * @param px 点的X值
	 * 
	 * @param py 点的Y值
	 */
	private Bitmap overlay(Bitmap bm1, Bitmap bm2, int px, int py) {
		// Writes into the single shared bmOverlay, so each call overwrites and returns the same
		// bitmap as the one before.
		Bitmap bmOverlay = null;
		if (bm2 != null) {
			overlayCanvas.drawBitmap(bm2, 0, 0, null);
			overlayCanvas.drawPoint(px, py, mPaint);
			bmOverlay = NoteView.this.bmOverlay;
		}
		return bmOverlay;
	}

	/**
	 * Paints an opaque rounded rectangle, then draws the source with SRC_IN, which keeps source
	 * pixels only inside the rounded mask, giving transparent corners.
	 */
	public static Bitmap getRCB(Bitmap bitmap, float roundPX) {
		if (bitmap == null)
			return null;
		Bitmap dstbmp = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstbmp);
		Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPX, roundPX, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return dstbmp;
	}

	/*************************************************/
	public void clearExactModel() {
		// Repaints a 20 px box around the exact point so its dot disappears.
		if (isExactModel) {
			isExactModel = false;
			invalidate((int) mSx - 20, (int) mSy - 20, (int) mSx + 20,
					(int) mSy + 20);
		}
	}

	public void redrawExactPoint() {
		if (isExactModel) {
			invalidate((int) mSx - 20, (int) mSy - 20, (int) mSx + 20,
					(int) mSy + 20);
		}
	}

	/*************************************************/
	/**
	 * 设置笔记编辑类型
	 * 
	 * @param style
	 *            笔记类型
	 */
	public void setNoteStyle(int style) {
		// Also updates the saved style, so leaving the menu state returns to this style.
		mNoteStyle = style;
		mNotePreStyle = mNoteStyle;
	}

	public void setNoteContainer(NoteContainer ctnr) {
		this.mNoteContainer = ctnr;
	}

	public void setNotePopViewContainer(NotePopViewContainer ctnr) {
		this.mNotePopViewContainer = ctnr;
	}

	public float getmPenWidth() {
		return mPenWidth;
	}

	/**
	 * Style 1 forces stroke width 20 and keeps the stored pen width. Returns whether the stored
	 * width equals the argument; for example, style 1 with stored width 10 and argument 15 returns
	 * false.
	 */
	public boolean setmPenWidth(float mPenWidth) {
		if (mNoteStyle == 1)
			mPaint.setStrokeWidth(20);
		else {
			this.mPenWidth = mPenWidth;
			mPaint.setStrokeWidth(this.mPenWidth * mZoomCurValue);
		}
		return this.mPenWidth != mPenWidth ? false : true;
	}

	public LiberalLine getmLiberalLine() {
		return mLiberalLine;
	}

	public void setmLiberalLine(LiberalLine mLiberalLine) {
		this.mLiberalLine = mLiberalLine;
	}

	public float getmZoomCurValue() {
		return mZoomCurValue;
	}

	public void setmZoomCurValue(float mCurZoomValue) {
		this.mZoomCurValue = mCurZoomValue;
	}

	public Handler getmNoteHandler() {
		return mNoteHandler;
	}

	public void setmNoteHandler(Handler mNoteHandler) {
		this.mNoteHandler = mNoteHandler;
	}

	/*
	 * 创建提取区域位图的叠加图
	 */
	public void createOverlayBitmap() {
		// Idempotent: the bitmap and canvas are created only once and reused by overlay.
		if (bmOverlay == null)
			bmOverlay = Bitmap.createBitmap(zoneBmW, zoneBmH,
					Bitmap.Config.ARGB_8888);
		if (overlayCanvas == null)
			overlayCanvas = new Canvas(bmOverlay);
	}

	/**
	 * Recycles every bitmap this view owns, including the screenshots from DelayHandler.
	 * createOverlayBitmap must run again before the magnifier can be used.
	 */
	public void destoryOverlayBitmap() {

		if (bmOverlay != null) {
			if (!bmOverlay.isRecycled()) {
				bmOverlay.recycle();
				bmOverlay = null;
			}
		}
		if (overlayCanvas != null) {
			overlayCanvas = null;
		}
		if (bm1 != null) {
			if (!bm1.isRecycled()) {
				bm1.recycle();
				bm1 = null;
			}
		}
		if (bm2 != null) {
			if (!bm2.isRecycled()) {
				bm2.recycle();
				bm2 = null;
			}
		}
	}

	public void setPageInfo(HashMap<Integer, Integer> pageInfo, int startPage) {
		// Passed on to the link dialog each time it opens.
		mPageInfo = pageInfo;
		mStartPage = startPage;
	}

}
