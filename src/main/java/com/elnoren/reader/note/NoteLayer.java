/*
 * Draws one note mark over a book page as its own small View: a line, a rectangle, a free-hand
 * stroke or a link box with an icon. init orders the start and end points, works out padded
 * bounds, and stores the shape as points relative to its top-left corner. Three sets of bounds are
 * kept. The base bounds come from init. The bridge bounds are committed after a drag or zoom. The
 * dynamic bounds are what onDraw passes to layout. onChange scales the bridge bounds into the
 * dynamic ones; dragging moves the dynamic ones, clamped to the page; updateNoteLayer turns them
 * back into unzoomed page coordinates and writes them through the container's XML parser. init
 * must run before anything draws, and delete returns the instance to the container's cache through
 * reset.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.core.Res;

import org.w3c.dom.Element;

public class NoteLayer extends View implements INoteLayer {
	private Context mContext;
	private Canvas mCanvas;
	private float[] mPoints;
	public Paint mPaint;
	private NoteView mNoteView;
	public NoteContainer mNoteContainer;
	public NotePopViewContainer mNotePopViewContainer;
	/**
	 * XML nodes the mark is stored under; reset clears both.
	 */
	public Element mXmlParent, mXmlSelf;
	public boolean mInuse, mIsZooming, mIsChanging, mIsNewZoomInfo,
			mIsDeleted;
	public int mStyle;// 笔迹类型，画线，划线，
	public float mDeleSensor;
	/**
	 * Ordered start/end points and the padded base bounds from init; reset sets them all to -1.
	 */
	public float mSx, mSy, mEx, mEy, mLeft, mTop, mRight, mBottom;
	/**
	 * Current bounds, applied by layout() on every draw.
	 */
	private float mDynameicLeft, mDynameicTop, mDynameicRight, mDynameicBottom;
	/**
	 * Committed bounds that zoom scaling starts from, set by init, updateNoteLayer and
	 * onZoomingFinish.
	 */
	private float mBridgeLeft, mBridgeTop, mBridgeRight, mBridgeBottom;
	/**
	 * Distance from the touch point to the view's top-left, taken on ACTION_DOWN so a drag keeps
	 * the grab point under the finger.
	 */
	private int mOffsetX, mOffsetY;
	private float mLayerOffsetX, mLayerOffsetY;
	private float mZoomCurValue;
	/**
	 * Unzoomed stroke width; layout() multiplies it by the zoom while zoomed.
	 */
	private float mPaintCurWidth;
	private boolean mInited;
	/**
	 * Margin in pixels around the shape on each side; every drawn coordinate is shifted by it.
	 */
	private int padding = 15;
	private LiberalLine mLiberalLine;
	private int mColor;
    private NoteLink mNoteLink;
    
    private boolean isSelected = false;

	public NoteLink getmNoteLink() {
		return mNoteLink;
	}

	public void setmNoteLink(NoteLink mNoteLink) {
		this.mNoteLink = mNoteLink;
	}
	private boolean isMoved = false;
	private int touchX, touchY;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public LiberalLine getmLiberalLine() {
		return mLiberalLine;
	}

	public void setmLiberalLine(LiberalLine mLiberalLine) {
		this.mLiberalLine = mLiberalLine;
	}

	public NoteView getmNoteView() {
		return mNoteView;
	}

	public void setmNoteView(NoteView mNoteView) {
		this.mNoteView = mNoteView;
	}

	// 构造方法
	public NoteLayer(Context context) {
		super(context);
		mContext = context;
		setBackgroundColor(0x01000000);
		mInuse = false;
		mIsZooming = false;
		mIsChanging = false;
		mIsNewZoomInfo = false;
		mZoomCurValue = 1.0f;
		mInited = false;
		mStyle = -1;
		mLayerOffsetX = 0;
		mLayerOffsetY = 0;
	}

	// 初始化
	public void init(float sx, float sy, float ex, float ey,
			NoteView noteviewoncontainer, Paint paint, NoteContainer container,
			NotePopViewContainer popcontainer) {
		// Without a NoteView the call does nothing and the layer stays uninitialised, so onDraw
		// draws nothing.
		if (noteviewoncontainer != null) {
			mNoteView = noteviewoncontainer;
			mNoteContainer = container;
			mNotePopViewContainer = popcontainer;
			mPaint = new Paint();
			if (paint != null) {
				mColor = paint.getColor();
				mPaint.setColor(mColor);
				mPaint.setAntiAlias(true);
				mPaint.setDither(false);
				mPaint.setStyle(paint.getStyle());
				mPaint.setStrokeJoin(Paint.Join.ROUND);
				mPaint.setStrokeCap(paint.getStrokeCap());
				mPaintCurWidth = paint.getStrokeWidth();
				mPaint.setStrokeWidth(mPaintCurWidth);
			} else {
				mColor = mNoteView.mColorStyle;
				mPaint.setColor(mColor);
				mPaint.setAntiAlias(true);
				mPaint.setDither(false);
				mPaint.setStyle(mNoteView.mPaint.getStyle());
				mPaint.setStrokeJoin(Paint.Join.ROUND);
				mPaint.setStrokeCap(mNoteView.mPaint.getStrokeCap());
				mPaintCurWidth = mNoteView.mPaint.getStrokeWidth();
				mPaint.setStrokeWidth(mPaintCurWidth);
			}
			mLayerOffsetX = 0;
			mLayerOffsetY = 0;
			isSelected = false;// 重新画的时候设为false.否则出问题
			
			// 规整起止点，使起点在左上、终点在右下
			if (sx>ex && sy==ey) {
				mSx = ex;
				mEx = sx;
				mSy = sy;
				mEy = ey;
			} else if (sy > ey && sx==ex) {
				mSx = sx;
				mSy = ey;
				mEx = ex;
				mEy = sy;
			} else if (sx > ex && sy<ey){
				mSx = ex;
				mSy = sy;
				mEx = sx;
				mEy = ey;
			} else if (sx < ex && sy>ey){
				mSx = sx;
				mSy = ey;
				mEx = ex;
				mEy = sy;
			} else if (sx > ex && sy > ey){
				mSx = ex;
				mSy = ey;
				mEx = sx;
				mEy = sy;
			} else {
			mSx = sx;
			mSy = sy;
			mEx = ex;
			mEy = ey;
			}

			// 使所有点在0,0点之上，保证坐标始终为正值，有利于计算
			// 之所以这样做，是因为需要实现用户就算越过书边界，保存后下次进来还能保持上次的样式
			// 这时候偏移值就派上用场了
			mLeft = mSx - padding + mNoteContainer.getBookOffsetX();
			mTop = mSy - padding;
			mRight = mEx + padding + mNoteContainer.getBookOffsetX();
			mBottom = mEy + padding;
			mDynameicLeft = mLeft;
			mDynameicTop = mTop;
			mDynameicRight = mRight;
			mDynameicBottom = mBottom;
			mBridgeLeft = mLeft;
			mBridgeTop = mTop;
			mBridgeRight = mRight;
			mBridgeBottom = mBottom;
			mPoints = new float[4];
			mPoints[0] = 0;
			mPoints[1] = 0;
			// Shape kept relative to the start point, here [0,0,60,30], so moving the view needs
			// no change to the points.
			mPoints[2] = mEx - mSx;
			mPoints[3] = mEy - mSy;

			mInuse = true;
			mInited = true;
			mIsDeleted = false;
		}
	}

	// 重置
	public void reset() {
		// Only an initialised layer is cleared, so a second reset does nothing.
		if (mInited) {
			mInuse = false;
			mInited = false;
			mIsZooming = false;
			mIsNewZoomInfo = false;
			// With mIsDeleted set, layout() stops positioning the view and updateNoteLayer stops
			// saving it.
			mIsDeleted = true;
			isSelected = false;
			mDeleSensor = -1;
			mSx = -1;
			mEx = -1;
			mSy = -1;
			mEy = -1;
			mLeft = -1;
			mTop = -1;
			mRight = -1;
			mBottom = -1;
			mDynameicLeft = -1;
			mDynameicTop = -1;
			mDynameicRight = -1;
			mDynameicBottom = -1;
			mBridgeLeft = -1;
			mBridgeTop = -1;
			mBridgeRight = -1;
			mBridgeBottom = -1;
			mZoomCurValue = 1.0f;
			// Shrinks the view to a single pixel so the cleared layer takes no space.
			layout(0, 0, 1, 1);
			setBackgroundColor(0x01000000);
			mNoteView = null;
			mStyle = -1;
			mNoteContainer = null;
			mPaint = null;
			mPoints = null;
			mXmlParent = null;
			mXmlSelf = null;
		}
	}

	// 画布调用，必须是INIT过的才能正常绘制
	@Override
	protected void onDraw(Canvas canvas) {
		if (mInited) {
			mCanvas = canvas;
			// Positions the view from the dynamic bounds before drawing, so each invalidate also
			// moves the view.
			layout();
			switch (mStyle) {
			case 1:
			case 3:
				// Points are scaled by zoom and then shifted by the unscaled padding into
				// view-local coordinates.
				mCanvas.drawLine(mPoints[0] * mZoomCurValue + padding, mPoints[1]
						* mZoomCurValue + padding, mPoints[2] * mZoomCurValue
						+ padding, mPoints[3] * mZoomCurValue + padding, mPaint);
				break;
			case 4:
				mCanvas.drawRect(mPoints[0] * mZoomCurValue + padding, mPoints[1]
						* mZoomCurValue + padding, mPoints[2] * mZoomCurValue
						+ padding, mPoints[3] * mZoomCurValue + padding, mPaint);
				break;
			case 5:
				if(mLiberalLine!=null)
				   mLiberalLine.drawPoints1(mCanvas,
								mPaint, null, padding, mZoomCurValue);
				break;
				case 6:
					// Link style: icon at the right edge, then a 2 px outline and a translucent
					// fill over the same rectangle; color and stroke width are put back
					// afterwards.
					mCanvas.drawBitmap(BitmapFactory.decodeResource(getResources(),Res.getResourceId( mContext,"drawable","note_link_tag")),
					  mPoints[2] * mZoomCurValue
								+ padding - 16, mPoints[1] * mZoomCurValue + padding, mPaint);
					
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setStrokeWidth(2);
					mCanvas.drawRect(mPoints[0] * mZoomCurValue + padding, mPoints[1]
							* mZoomCurValue + padding, mPoints[2] * mZoomCurValue
							+ padding, mPoints[3] * mZoomCurValue + padding, mPaint);
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setStrokeWidth(mPaintCurWidth);
					mPaint.setColor(0x20FFFF00);
					mCanvas.drawRect(mPoints[0] * mZoomCurValue + padding, mPoints[1]
							* mZoomCurValue + padding, mPoints[2] * mZoomCurValue
							+ padding, mPoints[3] * mZoomCurValue + padding, mPaint);
					mPaint.setColor(mColor);
					break;
			}
		}
	}

	private void layout() {
		//点橡皮擦后不显示中间模块，所以这里要有标志
		if (!mIsDeleted) {
			// Bounds are rebuilt from the bridge values only once per onChange, because the flag
			// is cleared below.
			if (mIsChanging) {
				// At zoom 1 only the layer offsets apply, the container scroll returns to the
				// origin and the stroke goes back to its base width.
				if (mZoomCurValue == 1.0f) {
					mNoteContainer.scrollTo(0, 0);
					mNoteContainer.mIsZooming = false;
					mDynameicLeft = mBridgeLeft + mLayerOffsetX;
					mDynameicTop = mBridgeTop + mLayerOffsetY;
					mDynameicRight = mBridgeRight + mLayerOffsetX;
					mDynameicBottom = mBridgeBottom + mLayerOffsetY;
					mPaint.setStrokeWidth(mPaintCurWidth);
				} else {
					// The content edge (bridge plus padding), measured from the book offset, is
					// scaled while padding stays fixed; bridgeLeft 25, offset 0, zoom 2 gives
					// (40*2)-15 = 65.
					mDynameicLeft = (mBridgeLeft + padding - mNoteContainer.getBookOffsetX())
							* mZoomCurValue + mLayerOffsetX - padding + mNoteContainer.getBookOffsetX();
					mDynameicTop = (mBridgeTop + padding) * mZoomCurValue
							+ mLayerOffsetY - padding;
					mDynameicRight = (mBridgeRight - padding - mNoteContainer.getBookOffsetX())
							* mZoomCurValue + mLayerOffsetX + padding + mNoteContainer.getBookOffsetX();
					mDynameicBottom = (mBridgeBottom - padding)
							* mZoomCurValue + mLayerOffsetY + padding;
					mPaint.setStrokeWidth(mPaintCurWidth * mZoomCurValue);
				}
				mIsChanging = false;
			}
			layout((int) mDynameicLeft, (int) mDynameicTop, (int) mDynameicRight, (int) mDynameicBottom);
		}

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;
		// Handles touches only in an editing note style, or for a link mark in any style.
		if (mNoteView != null && (mNoteContainer != null)
				&& (mNoteView.mNoteStyle != 0||mStyle==6)) {
																 
			int eventX = (int) event.getRawX();
			int eventY = (int) event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Called with (0,0,false) on every press, as the comment below describes.
				mNotePopViewContainer.showNoteMenuPopup(0,0,false);
				//第一次弹出的没效果,此处确认作用.
				touchX=eventX;
				touchY=eventY;
				isMoved = false;
				// In reading mode a link press is consumed without dragging so ACTION_UP can open
				// it.
				if (mNoteView.mNoteStyle == 0&&mStyle==6) {
					return true;//点击链接直接跳转
					}
				
				if (mStyle == 5) {
					if (mLiberalLine != null) {
						float x = eventX/mZoomCurValue;
						float y = eventY/mZoomCurValue;
					} else
						return flag;
				}
				mOffsetX = eventX - getLeft();
				mOffsetY = eventY - getTop();
				// No break here: the press falls through into the move code, so the drag bounds
				// are set at once.
				mNotePopViewContainer.mTouchedLayerList.add(this);
			case MotionEvent.ACTION_MOVE:
				if (mNoteView.mNoteStyle == 0&&mStyle==6){
					// Movement over 5 px on either axis makes the gesture a swipe, so ACTION_UP
					// will not open the link.
					if (Math.abs(eventX -touchX)>5 || Math.abs(eventY -touchY)>5)
						//移动距离超过5就认为滑动了							
						isMoved = true;					
					return true;  
				}
				
				mDynameicLeft = eventX - mOffsetX;
				mDynameicTop = eventY - mOffsetY;
				// Clamps keep the content inside the page; right and bottom clamps move left/top
				// back so the size stays the same.
				if (mDynameicLeft + padding < mNoteContainer.getPageLTPoint().x) {
					mDynameicLeft = mNoteContainer.getPageLTPoint().x - padding;
				}
				if (mDynameicTop + padding < mNoteContainer.getPageLTPoint().y - padding) {
					mDynameicTop = mNoteContainer.getPageLTPoint().y;
				}
				mDynameicRight = mDynameicLeft + getWidth();
				if (mDynameicRight - padding > mNoteContainer.getPageLTPoint().x
						+ mNoteContainer.getCurBookWidth()) {
					mDynameicRight = mNoteContainer.getPageLTPoint().x
							+ mNoteContainer.getCurBookWidth() + padding;
					mDynameicLeft = mDynameicRight - getWidth();
				}
				mDynameicBottom = mDynameicTop + getHeight();
				if (mDynameicBottom - padding > mNoteContainer.getPageLTPoint().y
						+ mNoteContainer.getCurBookHeight()) {
					mDynameicBottom = mNoteContainer.getPageLTPoint().y
							+ mNoteContainer.getCurBookHeight() + padding;
					mDynameicTop = mDynameicBottom - getHeight();
				}

				// onDraw then calls layout(), which applies these dynamic bounds because
				// mIsChanging is false.
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				if(mNoteView.mNoteStyle == 0){
					if (!isMoved&&mStyle==6) {
						if(mNoteLink!=null)
						{
							mNoteLink.action();//链接跳转
							return true;
						}	
					}
				}else{
					// In editing mode a release saves the new position and shows the note menu at
					// the release point.
					updateNoteLayer();	 
					mNotePopViewContainer.showNoteMenuPopup(eventX,eventY,true);
				}
				break;
			}
			// Returns the selection state, so Android keeps sending this gesture's later events
			// only to a selected layer, or to a link press that returned true above.
			flag = isSelected;

		
		}
		return flag;
	}

	// 按需调用,比如在结束放大或者拖动时触发
	public void updateNoteLayer() {
		if (!mIsDeleted) {
			
			// Content top-left relative to the page, divided by zoom into unzoomed coordinates;
			// dynamicLeft 65, page x 0, zoom 2 gives 40.
			PointF ltPoint = new PointF((mDynameicLeft + padding - mNoteContainer.getPageLTPoint().x)
					/ mZoomCurValue, (mDynameicTop + padding- mNoteContainer.getPageLTPoint().y)/ mZoomCurValue);
			float offsetX, offsetY;
			mBridgeLeft = ltPoint.x - padding + mNoteContainer.getBookOffsetX();
			mBridgeTop = ltPoint.y - padding;
			mBridgeRight = mBridgeLeft + (mRight - mLeft) + padding;
			mBridgeBottom = mBridgeTop + (mBottom - mTop) + padding;
			// Distance moved from the init position, passed to the free-hand stroke so its stored
			// points move with the view.
			offsetX = mBridgeLeft - mLeft;
			offsetY = mBridgeTop - mTop;
			if (mStyle == 5){
				mLiberalLine.updatePoints(offsetX, offsetY);
			}
			// Writes the new position to the note XML; setColor and setPenWidth call this method
			// too, so they save as well.
			mNoteContainer.mXmlParser.update(this,null,ltPoint);
		}
	}

	/**
	 * 放大时直接对这三个变量赋值，因为正在放大时，笔记的top，left等值就不是放大前的值了
	 * 
	 */
	public void onChange(float zoomValue, float offsetX, float offsetY) {
		// Values are applied right away and the layer is relaid out before redrawing.
		mZoomCurValue = zoomValue;
		mLayerOffsetX = offsetX;
		mLayerOffsetY = offsetY;
		mIsChanging = true;
		layout();
		invalidate();
	}

	/**
	 * 放大时用，为防止用户过快点两下放大带来的bug，此时应当将动态值赋给写死值 放大结束时触发
	 */
	public void onZoomingFinish() {
		// Commits the zoomed bounds, so the next zoom and layout start from where this one ended.
		mBridgeLeft = mDynameicLeft;
		mBridgeTop = mDynameicTop;
		mBridgeRight = mDynameicRight;
		mBridgeBottom = mDynameicBottom;
	}

	// 显示笔迹
	public void show() {
		setVisibility(View.VISIBLE);
	}

	/*
	 * 设置笔记为选中时的背景
	 */
	public void setSelectedBg() {
		if (mPaint != null) {
			// The shadow belongs to the paint, so it is drawn around the stroke itself rather than
			// as the view background.
			mPaint.setShadowLayer(5.0f, 3.0f, 3.0f, 0xA01F1F1F);
		}
		invalidate();
	}

	/*
	 * 设置笔记为默认背景
	 */
	public void setNormalBg() {
		setBackgroundColor(0x01000000);
		if (mPaint != null) {
			mPaint.clearShadowLayer();
		}
		invalidate();
	}

	public float getmZoomCurValue() {
		return mZoomCurValue;
	}

	public void setmZoomCurValue(float mZoomCurValue) {
		this.mZoomCurValue = mZoomCurValue;
	}

	public float getmPaintCurWidth() {
		return mPaintCurWidth;
	}

	/**
	 * 考虑该场景：正在做笔记时，突然父view改变了scale这是会发生什么？答：断笔
	 * 
	 * @param mPaintCurWidth
	 */
	public void setmPaintCurWidth(float mPaintCurWidth) {
		this.mPaintCurWidth = mPaintCurWidth;
		// Before init the paint is null and only the stored width changes; onDraw uses it once
		// init runs.
		if (mPaint != null) {
			mPaint.setStrokeWidth(mPaintCurWidth);
		}
	}

	@Override
	public void setColor(int color) {
		mColor = color;
		if (mPaint != null) {
			mPaint.setColor(color);
		}
		updateNoteLayer();
		invalidate();
	}

	public int getColor() {
		return mColor;
	}

	@Override
	public void delete() {
		// Guarded so a repeated delete does not remove the XML entry twice or add the instance to
		// the cache again.
		if (!mIsDeleted) {
			mNoteContainer.mXmlParser.remove(this,null);
			mNoteContainer.mMarkInUseList.remove(this);
			// Kept in the cache for reuse; reset then clears its state so a later init starts
			// fresh.
			mNoteContainer.mMarkCache.add(this);
			reset();
		}
	}

	@Override
	public void setPenWidth(int width) {
		// The int width becomes the new base width and is saved through updateNoteLayer.
		mPaintCurWidth = width;
		if (mPaint != null) {
			mPaint.setStrokeWidth(mPaintCurWidth);
		}
		updateNoteLayer();
		invalidate();
	}

	public int getPenWidth() {
		return (int) mPaintCurWidth;
	}

}
