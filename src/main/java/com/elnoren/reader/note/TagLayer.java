/*
 * A draggable text tag pinned to a book page, which keeps its text, color and position in the
 * container's XML through mNoteContainer.mXmlParser. It tracks three rectangles: a base one set by
 * init, a "bridge" one holding the last saved position at zoom 1, and a "dynamic" one that is
 * actually passed to layout(). onScale and onScroll recompute through layout(), while onChange and
 * every onDraw go through layout1(). Dragging writes the dynamic rectangle directly, and on
 * release updateTagLayer converts it back to page coordinates and saves it. init must run before
 * the layer draws or reacts to touch. delete removes the XML entry and moves the layer from the
 * in-use list to the cache, and reset clears it for reuse.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.Res;

import org.w3c.dom.Element;

/**
 * 标签层。具备位置数据，并能自动存取文档系统的特征
 */
public class TagLayer extends LinearLayout implements INoteLayer {

	/**
	 * RGB color. When it is applied, it is ORed with 0xff000000 to force it opaque, so 0x3366cc is
	 * drawn as 0xff3366cc.
	 */
	public int mColorStyle;
	public String mStr;
	public TextView mTagStr;
	private ImageView mTagImg;

	/**
	 * 绑定在书页上的顶点坐标
	 */
	public float mLTx;
	public float mLTy;

	public float mPreLeft;
	public float mLeft;
	public float mRight;
	public float mTop;
	public float mBottom;
	public float mDeleSensor;
	
	/**
	 * The last saved position at zoom 1, in screen terms that include the book X offset. layout1
	 * rebuilds the dynamic rectangle from it.
	 */
	public float mBridgeLeft;
	public float mBridgeTop;
	public float mBridgeRight;
	public float mBridgeBottom;
	
	public boolean mInit;
	public boolean mIsDeleted;
	/**
	 * The current on-screen bounds used for layout. Dragging overwrites them directly.
	 */
	private float mDynameicLeft;
	private float mDynameicTop;
	private float mDynameicRight;
	private float mDynameicBottom;
	
	/**当前画布缩放系数*/
	private float mZoomCurValue = 1.0f;
	/**
	 * This starts at 0, so the first onScale call with any zoom value counts as a change.
	 */
	private float mZoomPreValue;
	
	/**是否正在进行缩放操作*/
	private boolean mIsZooming;
	private float mZoomOffsetX;
	private float mZoomOffsetY;
	
	/**
	 * Set by onChange, and consumed and cleared by the next layout1 call.
	 */
	private boolean mIsChanging;
	private float mLayerOffsetX;
	private float mLayerOffsetY;
	
	private float mOffsetX;
	private float mOffsetY;

	private NoteContainer mNoteContainer;
	private NotePopViewContainer mNotePopViewContainer;
	private NoteView mNoteView;
	
	private boolean isSelected = false;
	
	private PointF touchP;
	
	public Element mXmlParent;
	public Element mXmlSelf;

	@Override
	public boolean isSelected() {
		return isSelected;
	}
	@Override
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public TagLayer(Context context)
	{
		super(context);
		
		setWillNotDraw(false);
		// With drawing enabled, onDraw, which is where layout1 runs, is invoked for this layout.
		// The background is black with alpha 1.
		setBackgroundColor(0x01000000);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(Res.getResourceId(context, "layout", "taglyr_items"), this);

		mTagStr = (TextView) findViewById(Res.getResourceId(context, "id", "mTagStr"));
		mTagImg = (ImageView) findViewById(Res.getResourceId(context, "id", "mTagImg"));

		mStr = "";
		mInit = false;
		mIsDeleted = false;

		mZoomCurValue = 1.0f;
		mZoomPreValue = 0.0f;
		mLayerOffsetX = mLayerOffsetY = 0.0f;
		
		touchP = new PointF();
	}
	
	/**
	 * Only the horizontal edges are shifted by the book X offset. For example, with an offset of
	 * 40 and left 100, mLeft and mBridgeLeft become 140 while top is used as given. The container
	 * and the note view must be non-null.
	 */
	public void init(float left, float top, float right, float bottom, float zoomValue, String content, NoteContainer noteContainer,NotePopViewContainer p,NoteView noteView)
	{
		mNoteView=noteView;
		mNoteContainer = noteContainer;
		mNotePopViewContainer=p;
		
		mLTx = left;
		mLTy = top;

		mPreLeft = mNoteContainer.getBookOffsetX() + left;
		mLeft = mNoteContainer.getBookOffsetX() + left;
		mTop = top;
		mRight = mNoteContainer.getBookOffsetX() + right;
		mBottom = bottom;

		mBridgeLeft = mLeft;
		mBridgeTop = mTop;
		mBridgeRight = mRight;
		mBridgeBottom = mBottom;

		mZoomCurValue = zoomValue;
		mStr = content;
		
		
		mColorStyle=mNoteView.mColorStyle;
		mTagStr.setTextColor(0xff000000|mColorStyle);
		
		mInit = true;
		mIsDeleted = false;

		mDynameicLeft = mLeft;
		mDynameicTop = mTop;
		mDynameicRight = mRight;
		mDynameicBottom = mBottom;
		isSelected = false;
	}

	public void reset()
	{
		mLTx = 0.0f;
		mLTy = 0.0f;

		mPreLeft = 0.0f;
		mLeft = 0.0f;
		mTop = 0.0f;
		mRight = 0.0f;
		mBottom = 0.0f;

		mDeleSensor = 0.0f;

		mStr = "";
		// This shrinks the view to 1×1 pixel. Because mIsDeleted is then true, drags and releases
		// are ignored until init runs again.
		layout(0, 0, 1, 1);
		
		setBackgroundColor(0x01000000);
		
		mOffsetX = 0.0f;
		mOffsetY = 0.0f;

		mInit = false;
		mIsDeleted = true;
		isSelected = false;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// No layout happens before init, so an unused or cached layer stays where reset put it.
		if (mInit)
		{
			layout1();
			super.onDraw(canvas);
		}
	}

	/**
	 * Recomputes only when onScale has reported a new zoom. Otherwise it reapplies the stored
	 * dynamic rectangle with the current scroll offset. For example, at zoom 2 with a focus X of
	 * 30, an mLeft of 140 becomes 310. A zoom of 1 or less is forced to 1 and restores the base
	 * rectangle.
	 */
	private void layout()
	{
		if (mIsZooming)
		{
			if (mZoomCurValue > 1.0f)
			{
				mDynameicLeft = mLeft * mZoomCurValue + mZoomOffsetX;
				mDynameicRight = mRight * mZoomCurValue + mZoomOffsetX;
				mDynameicTop = mTop * mZoomCurValue + mZoomOffsetY;
				mDynameicBottom = mBottom * mZoomCurValue + mZoomOffsetY;
			}
			else
			{
				mZoomCurValue = 1.0f;
				mDynameicLeft = mLeft;
				mDynameicTop = mTop;
				mDynameicRight = mRight;
				mDynameicBottom = mBottom;
			}

			mIsZooming = false;
		}
		
		layout((int)(mDynameicLeft + mLayerOffsetX), (int)(mDynameicTop + mLayerOffsetY), 
				(int)(mDynameicRight + mLayerOffsetX), (int)(mDynameicBottom + mLayerOffsetY));
	}

	/**
	 * At zoom 1 the container is scrolled back to the origin and its zoom flag is cleared.
	 * Otherwise the distance from the book X offset is scaled. For example, with a bridge left of
	 * 140, a book offset of 40, zoom 2 and a layer offset of 0, the left edge is 100×2+40 = 240,
	 * and the width is the base width times 2.
	 */
	private void layout1()
	{
		if (mIsChanging)
		{
			if (mZoomCurValue == 1.0f)
			{
				mNoteContainer.scrollTo(0, 0);
				mNoteContainer.mIsZooming = false;
				
				mDynameicLeft = mBridgeLeft + mLayerOffsetX;
				mDynameicTop = mBridgeTop + mLayerOffsetY;
				mDynameicRight = mBridgeRight + mLayerOffsetX;
				mDynameicBottom = mBridgeBottom + mLayerOffsetY;
			}
			else
			{
				mDynameicLeft = (mBridgeLeft - mNoteContainer.getBookOffsetX()) * mZoomCurValue + mLayerOffsetX + mNoteContainer.getBookOffsetX();
				mDynameicTop = mBridgeTop * mZoomCurValue + mLayerOffsetY;
				mDynameicRight = mDynameicLeft + (mRight - mLeft) * mZoomCurValue;
				mDynameicBottom = mDynameicTop + (mBottom - mTop) * mZoomCurValue;
			}
			mIsChanging = false;
		}
		
		layout((int)mDynameicLeft, (int)mDynameicTop, (int)mDynameicRight, (int)mDynameicBottom);
		
	}
	
	public void onScale(float zoomValue, float foucsX, float foucsY)
	{
		mZoomCurValue = zoomValue;
		// Calling again with the same zoom value does not trigger another scaling pass.
		if (mZoomCurValue != mZoomPreValue)
		{
			mIsZooming = true;
			mZoomOffsetX = foucsX;
			mZoomOffsetY = foucsY;
		}
		mZoomPreValue = mZoomCurValue;

		layout();

		invalidate();
	}

	public void onScroll(float offsetX, float offsetY)
	{
		mLayerOffsetX = offsetX;
		mLayerOffsetY = offsetY;

		layout();

		invalidate();
	}

	public void onChange(float value, float offsetX, float offsetY)
	{
		mZoomCurValue = value;

		mLayerOffsetX = offsetX;
		mLayerOffsetY = offsetY;

		mIsChanging = true;
		
		layout1();

		invalidate();
	}

	/**
	 * Works in raw screen coordinates. It returns false, and handles nothing, when init has never
	 * set mNoteView.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		if(mNoteView!=null){
			float x = event.getRawX();
			float y = event.getRawY();

			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				mNotePopViewContainer.showNoteMenuPopup(0,0,false);
				touchP.set(x, y);
				
				// The grab offset inside the tag, so the tag does not jump under the finger while
				// moving.
				mOffsetX = x - getLeft();
				mOffsetY = y - getTop();

				mNotePopViewContainer.mTouchedLayerList.add(this);
				
				break;
			case MotionEvent.ACTION_MOVE:
				
				// Dragging is possible only when the note style is non-zero and the layer is still
				// live.
				if(mNoteView.mNoteStyle != 0 && !mIsDeleted)
				{
					mDynameicLeft = (int) (x - mOffsetX);
					mDynameicTop = (int) (y - mOffsetY);

					//防止编辑框移除book view 边框
					if (mDynameicLeft < mNoteContainer.getPageLTPoint().x)
						mDynameicLeft = mNoteContainer.getPageLTPoint().x;

					if (mDynameicTop < mNoteContainer.getPageLTPoint().y)
						mDynameicTop = mNoteContainer.getPageLTPoint().y;

					//防止资源编辑框超出页面
					mDynameicRight = (int) (mDynameicLeft + getWidth());
					if (mDynameicRight > mNoteContainer.getPageLTPoint().x + mNoteContainer.getCurBookWidth())
					{
						mDynameicRight = mNoteContainer.getPageLTPoint().x + mNoteContainer.getCurBookWidth();
						mDynameicLeft = mDynameicRight - getWidth();
					}

					mDynameicBottom = (int) (mDynameicTop + getHeight());
					if (mDynameicBottom > mNoteContainer.getPageLTPoint().y + mNoteContainer.getCurBookHeight())
					{
						mDynameicBottom = mNoteContainer.getPageLTPoint().y + mNoteContainer.getCurBookHeight();
						mDynameicTop = mDynameicBottom - getHeight();
					}
					mDeleSensor = event.getRawY();
					
					invalidate();
				}
				
				break;
			case MotionEvent.ACTION_UP:
				
				if (!mIsDeleted)
				{
					if (mNoteView.mNoteStyle != 0)
					{
						mNotePopViewContainer.showNoteMenuPopup((int) x, (int) y, true);
					}

					// An exact return to the down point counts as a tap. In style 0 the tap
					// selects this note and shows its menu, and a tap never saves the position.
					if (touchP.equals(x, y))//点击操作
					{
						if(mNoteView.mNoteStyle == 0)
						{
							mNotePopViewContainer.setSelectedNote(this);
							mNotePopViewContainer.showNoteMenuPopup((int) x, (int) y, true);
						}
						break;
					}

					mPreLeft = mDynameicLeft;

					updateTagLayer();
				}

				break;
			}

			// In style 0 every event is consumed. Otherwise events are kept only while the layer
			// is selected.
			return mNoteView.mNoteStyle == 0 ? true : isSelected;
		}else{
			return false;
		}
	}

	/**
	 * Converts the on-screen rectangle to unzoomed page coordinates and saves them. For example, a
	 * left of 240 with the page's left at 40 and zoom 2 is stored as 100. The bridge then becomes
	 * 100 plus the book offset, with the base width and height.
	 */
	public void updateTagLayer()
	{
		PointF ltPoint = new PointF((mDynameicLeft - mNoteContainer.getPageLTPoint().x) / mZoomCurValue, (mDynameicTop - mNoteContainer.getPageLTPoint().y) / mZoomCurValue);
		mNoteContainer.mXmlParser.update(null, this, ltPoint);
		
		mBridgeLeft = ltPoint.x + mNoteContainer.getBookOffsetX();
		mBridgeTop = ltPoint.y;
		mBridgeRight = mBridgeLeft + (mRight - mLeft);
		mBridgeBottom = mBridgeTop + (mBottom - mTop);
	}
	
	@Override
	public void setNormalBg() {
		
	}
	@Override
	public void setSelectedBg() {
		
	}
	@Override
	public void setColor(int color) {
		mColorStyle=color;
		mTagStr.setTextColor(0xff000000|color);
		
		// Saving right away stores the new color with the current position.
		updateTagLayer();
		
		invalidate();
	}
	@Override
	public void delete() {
		// The guard stops a second delete from removing the XML entry again or adding the layer to
		// the cache twice.
		if (!mIsDeleted)
		{	
			mNoteContainer.mXmlParser.remove(null, this);
			mNoteContainer.mTagInUseList.remove(this);
			mNoteContainer.mTagCache.add(this);
			
			reset();
		}
	}
	@Override
	public void setPenWidth(int value) {
		
	}
	@Override
	public void show() {
		setVisibility(View.VISIBLE);
	}

}
