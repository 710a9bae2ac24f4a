/*
 * A page overlay that holds pooled note layers and tag layers and shows the ones that belong to
 * the current book page. The constructor creates 20 NoteLayer and 10 TagLayer children and pushes
 * them onto cache stacks. addMarkInUse and addTagInUse move a layer to an in-use list and record
 * it through mXmlParser, and clear returns every layer to its cache. A page change runs reset,
 * which hides the view and forgets the page size. The next setImgInfo captures the page rectangle,
 * loads that page's layers once through reLoad, and rescales every in-use layer. mXmlParser and
 * mNoteView are used without null checks, so they must be set before these calls.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.core.Res;
import com.elnoren.reader.util.NoteXmlParser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class NoteContainer extends RelativeLayout {
	private float mZoomCurValue;
	private int mPageWidth;
	private int mPageHeight;
	public int mWidth;
	private int mDriection;
	private NoteView mNoteView;
	private PointF pageLTPoint;
	private int bookWidth;
	private int bookHeight;
	private float curBookWidth;
	private float curBookHeight;
	
	public String mHomeFolderPath;
	public String mBookPath;
	public String mSsid;
	public int savePageWidth;
	private boolean mIsLoaded;
	private boolean mObtOffsetX = false;
	
	private float bookOffsetX = 0;
	private float layerOffsetX = 0;
	private float layerOffsetY = 0;

	public boolean mIsZooming;
	
	public Canvas mCanvas;

	public final int normalPageHeight = 1024;
	private static boolean isDebug = true;

	/**
	 * The message is formatted and logged only while isDebug is set.
	 */
	public static void myLog(String format, Object... args) {
		if (isDebug)
			Log.i("zzy", String.format(format, args));
	}

	public static void myLog(String msg) {
		if (isDebug)
			Log.i("zzy", msg);
	}

	public NoteXmlParser mXmlParser;

	// 当前页码
	public int pageNo;

	/**
	 * Values of mDriection; the constructor sets it to -1, which matches neither case, so onSlip
	 * then only schedules the scroll reset.
	 */
	private final int SLIP_RIGHT = 0;
	private final int SLIP_LEFT = 1;

	/**
	 * 笔记层缓存，以便复用
	 */
	public Stack<NoteLayer> mMarkCache;
	public Stack<TagLayer> mTagCache;
	// 正在使用的层，需要绘制的层中。
	public LinkedList<NoteLayer> mMarkInUseList;
	public LinkedList<TagLayer> mTagInUseList;

	private Context mContext;

	public View filler;
	/**
	 * 是否托管
	 */
	public boolean mTrusteeship;
	public LinearLayout mToolBarBottom;
	public int mScrolledDistanceX;

	public boolean mHoldEvent;
	public int mCurrentPageNum;

	public NoteContainer(Context context, AttributeSet attrs) {
		super(context, attrs);

		setWillNotDraw(false);
		mContext = context;
		mWidth = 0;
		mDriection = -1;
		mIsZooming = false;
		mTrusteeship = true;
		mHoldEvent = false;
		mHandler = new NCHandler();

		mMarkCache = new Stack<NoteLayer>();
		mTagCache = new Stack<TagLayer>();
		mMarkInUseList = new LinkedList<NoteLayer>();
		mTagInUseList = new LinkedList<TagLayer>();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the filler layout as a child of this container.
		inflater.inflate(Res.getResourceId(context, "layout", "notecontainer_filler"), this);

		// 构造缓存
		addMarkCache();
		addTagCache();
		pageLTPoint = new PointF(0, 0);
		mTouchedLayerList = new LinkedList<INoteLayer>();
		canView = true;
	}

	public void addMarkCache() {
		if (mMarkCache != null) {
			// Each call adds 20 more layers, so ADDMARKCACHE messages can grow the pool. Every
			// layer is added as a child here, so reusing it later never re-adds it to the view
			// tree.
			for (int i = 0; i < 20; i++) {
				NoteLayer nl = new NoteLayer(mContext);
				nl.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
				nl.setClickable(true);
				nl.setDrawingCacheEnabled(true);
				nl.buildDrawingCache(true);
				mMarkCache.push(nl);
				addView(nl);
			}
		}
	}

	public void addTagCache() {
		if (mTagCache != null) {
			for (int i = 0; i < 10; i++) {
				TagLayer tl = new TagLayer(mContext);
				tl.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
				tl.setClickable(true);
				tl.setDrawingCacheEnabled(true);
				tl.buildDrawingCache(true);
				mTagCache.push(tl);
				addView(tl);
			}
		}
	}

	/**
	 * 将缓存中的笔记图片放入到使用图片列表当中
	 * 
	 * @param noteLayer
	 */
	public void addMarkInUse(NoteLayer noteLayer) {
		if (noteLayer != null) {
			// A page size of zero means no setImgInfo has run since the last reset. In that case
			// the layer is reset and sent back to the cache instead of being recorded against a
			// page.
			if (mPageWidth != 0 && mPageHeight != 0) {
				mMarkInUseList.add(noteLayer);
				// The layer is recorded under the current page number and type, together with the
				// page size as captured at the first setImgInfo call after a reset.
				mXmlParser.append(noteLayer, null, String.valueOf(pageNo), String.valueOf(pageType), String.valueOf(mPageWidth), String.valueOf(mPageHeight));
			}else {
				noteLayer.reset();
				mMarkCache.push(noteLayer);
			}
		}
	}

	public void addTagInUse(TagLayer tagLayer) {
		if (tagLayer != null) {
			if (mPageWidth != 0 && mPageHeight != 0) {
				mTagInUseList.add(tagLayer);
				mXmlParser.append(null, tagLayer, String.valueOf(pageNo), String.valueOf(pageType), String.valueOf(mPageWidth), String.valueOf(mPageHeight));
			}else {
				tagLayer.reset();
				mTagCache.push(tagLayer);
			}
		}
	}

	/**
	 * 撤销笔记
	 */
	public void undo() {
		mXmlParser.undo(String.valueOf(pageNo), String.valueOf(pageType));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(mCanvas);
	}

	@Override
	public void setChildrenDrawingCacheEnabled(boolean enabled) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache(true);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	public void onScroll(MotionEvent e1, MotionEvent e2, int distanceX, int distanceY) {
		// Vertical drag is dropped unless a zoom is in progress, so an unzoomed page moves only
		// sideways.
		if (!mIsZooming) {
			distanceY = 0;
		}
		scrollBy(distanceX, distanceY);
		int se = (int) e2.getX();

		// When dragging right, mScrolledDistanceX is the finger's x. When dragging left, it is the
		// distance from the finger to the right edge. With mWidth 800 and the finger at 600 moving
		// left, the value is 200.
		if (distanceX < 0) {// 拖向右边
			mDriection = SLIP_RIGHT;
			mScrolledDistanceX = se;
		} else {// 拖向左边
			mDriection = SLIP_LEFT;
			mScrolledDistanceX = mWidth - se;
		}
	}

	public boolean canView;

	/**
	 * 当缩放时的逻辑
	 * 
	 * @param curZoomValue
	 * @param l
	 * @param t
	 */
	public void onChange(float curZoomValue, float l, float t) {
		// mIsZooming is set only when at least one layer is in use. Each layer gets the zoom ratio
		// and the page's left and top offsets.
		for (NoteLayer nl : mMarkInUseList) {
			mIsZooming = true;
			nl.onChange(curZoomValue, l, t);
		}
		for (TagLayer tl : mTagInUseList) {
			mIsZooming = true;
			tl.onChange(curZoomValue, l, t);
		}
	}

	/**
	 * 缩放结束后通知各笔记层
	 */
	public void onZoomingFinish() {
		// Only the note layers are told here; tag layers are not iterated.
		for (NoteLayer nl : mMarkInUseList) {
			nl.onZoomingFinish();
		}
	}

	public void onSlip() {
		// A drag shorter than half the width snaps back. With mWidth 800, a value of 500 hides the
		// view and scrolls it one full width in the drag direction.
		if (mScrolledDistanceX < mWidth / 2) {
			scrollTo(0, 0);
		} else {
			switch (mDriection) {
			case SLIP_RIGHT:
				setVisibility(View.GONE);
				scrollTo(-mWidth, 0);
				break;
			case SLIP_LEFT:
				setVisibility(View.GONE);
				scrollTo(mWidth, 0);
			}
		}
		// Whichever branch ran, the scroll is returned to 0,0 after 100 ms, so the next page
		// starts unscrolled.
		new Handler().postDelayed(new ScrollDelay(), 100);
	}

	public void onFling() {
		setVisibility(View.GONE);
	}

	public void notifyPageChanged(int pos, int type, int flipPageState) {
		// 状态 0 和 2 时直接重置，其余状态交由 Handler 重置
		if (flipPageState == 0 || flipPageState == 2) {
			this.pageNo = pos;
			this.pageType = type;
			reset();
		} else {
			this.pageNo = pos;
			this.pageType = type;
			// Other states reset later, from this container's Handler queue, instead of inside the
			// current call.
			Message msg = mHandler.obtainMessage();
			msg.what = mHandler.RESET;
			msg.sendToTarget();
		}
	}

	public void clear() {
		// Each layer is pushed back onto its cache, removed from its in-use list and reset, until
		// the list is empty.
		while (!mMarkInUseList.isEmpty()) {
			NoteLayer nl = mMarkInUseList.get(0);
			mMarkCache.push(nl);
			mMarkInUseList.remove(nl);
			nl.reset();
		}

		while (!mTagInUseList.isEmpty()) {
			TagLayer tl = mTagInUseList.get(0);
			mTagInUseList.remove(tl);
			mTagCache.push(tl);
			tl.reset();
		}

		mMarkInUseList.clear();
		mTagInUseList.clear();
	}

	/**
	 * 翻页时重置
	 */
	public void reset() {
		// Clearing these flags makes the next setImgInfo capture the book offset and page size
		// again and reload the page's layers.
		mIsLoaded = false;
		mObtOffsetX = false;
		this.mPageWidth = 0;
		this.mPageHeight = 0;
		this.pageLTPoint.x = bookOffsetX;
		this.pageLTPoint.y = 0;

		// 不可见状态
		setVisibility(View.GONE);
		// 还位置
		clear();
	}

	/**
	 * 打开新页或者缩放的时候调用的方法
	 * 
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 * @param zoomValue
	 */
	public void setImgInfo(int left, int top, float width, float height, float zoomValue) {
		curBookWidth = width;
		curBookHeight = height;
		this.pageLTPoint.x = left;
		this.pageLTPoint.y = top;
		// The first call after a reset fixes the reference values. The leftmost x becomes
		// bookOffsetX, and the current size becomes both the book size and, if it is still zero,
		// the page size.
		if (!mObtOffsetX) {// 获得最左边的X值
			bookOffsetX = pageLTPoint.x;
			mObtOffsetX = true;
			this.bookWidth = (int) curBookWidth;
			this.bookHeight = (int) curBookHeight;
			if (this.mPageHeight == 0) {
				this.mPageHeight = (int) curBookHeight;
				this.mPageWidth = (int) curBookWidth;
			}

		}
		mZoomCurValue = zoomValue;
		// Layer offsets are measured from the first left edge. With bookOffsetX 40 and left -200,
		// layerOffsetX is -240.
		layerOffsetX = pageLTPoint.x - bookOffsetX;
		layerOffsetY = pageLTPoint.y;

		// 该方法是初始化每页数据，加载到内存当中。
		if (!mIsLoaded) {
			reLoad();
			mZoomCurValue = curBookHeight / mPageHeight;
			mNoteView.setmZoomCurValue(mZoomCurValue);
		}

		// The zoom is the current height divided by the captured page height; the zoomValue
		// argument is replaced by this ratio. A page captured at 1000 and now 1500 high gives 1.5.
		mZoomCurValue = curBookHeight / mPageHeight;
		mNoteView.setmZoomCurValue(mZoomCurValue);
		onChange(mZoomCurValue, layerOffsetX, pageLTPoint.y);
		// The zooming flag is cleared once the integer height matches the captured page height
		// again.
		if ((int) curBookHeight == mPageHeight) {
			mIsZooming = false;
		}
	}

	public void reLoad() {
		// 可见状态
		if (canView) {
			if (!mIsLoaded) {
				// The view is hidden while layers go back to the caches, then shown before the
				// parser fills in the page's layers.
				setVisibility(View.GONE);
				clear();
				setVisibility(View.VISIBLE);
				// The book size captured at the first setImgInfo call is passed to the parser, and
				// mIsLoaded stops repeated parsing until the next reset.
				mXmlParser.parse(String.valueOf(pageNo), String.valueOf(pageType), bookWidth, bookHeight);
				mIsLoaded = true;
			}
		}
	}

	/** 页范围类型 **/
	public int pageType;
	public List<INoteLayer> mTouchedLayerList;

	public NoteView getmNoteView() {
		return mNoteView;
	}

	public void setmNoteView(NoteView mNoteView) {
		this.mNoteView = mNoteView;
	}

	public int getmPageHeight() {
		return mPageHeight;
	}

	public void setmPageHeight(int mPageHeight) {
		this.mPageHeight = mPageHeight;
	}

	public int getmPageWidth() {
		return mPageWidth;
	}

	public void setmPageWidth(int mPageWidth) {
		this.mPageWidth = mPageWidth;
	}

	public PointF getPageLTPoint() {
		return pageLTPoint;
	}

	public void setPageLTPoint(PointF pageLTPoint) {
		this.pageLTPoint = pageLTPoint;
	}

	public float getBookOffsetX() {
		return bookOffsetX;
	}

	public void setBookOffsetX(float bookOffsetX) {
		this.bookOffsetX = bookOffsetX;
	}

	public float getLayerOffsetX() {
		return layerOffsetX;
	}

	public void setLayerOffsetX(float layerOffsetX) {
		this.layerOffsetX = layerOffsetX;
	}

	public float getLayerOffsetY() {
		return layerOffsetY;
	}

	public void setLayerOffsetY(float layerOffsetY) {
		this.layerOffsetY = layerOffsetY;
	}

	public float getCurBookWidth() {
		return curBookWidth;
	}

	public void setCurBookWidth(float curBookWidth) {
		this.curBookWidth = curBookWidth;
	}

	public float getCurBookHeight() {
		return curBookHeight;
	}

	public void setCurBookHeight(float curBookHeight) {
		this.curBookHeight = curBookHeight;
	}

	public boolean isLoaded() {
		return mIsLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.mIsLoaded = isLoaded;
	}

	/** ===主线程Handler==== */
	public NCHandler mHandler;

	/**
	 * Created with the no-argument Handler constructor in the container's constructor, so messages
	 * run on that thread's looper. ONFLING and ONSCALE have no case and fall to the default
	 * branch.
	 */
	public final class NCHandler extends Handler {

		public final int RESET = 0;
		public final int ONSCROLL = 1;
		public final int ONFLING = 2;
		public final int ONSCALE = 3;
		public final int SHOWVIEW = 4;
		public final int SHOWSHELF = 5;
		public final int ADDMARKCACHE = 6;
		public final int ADDTAGCACHE = 7;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESET:
				reset();
				break;
			case ONSCROLL:
				// 页面位置信息
				ArrayList plist = (ArrayList) msg.obj;
				int pLleft = (Integer) plist.get(0);
				int pLtop = (Integer) plist.get(1);
				float zoomValue = (Float) plist.get(2);
				float width = (Float) plist.get(3);
				float height = (Float) plist.get(4);
				setImgInfo(pLleft, pLtop, width, height, zoomValue);
				break;
			case SHOWVIEW:
				INoteLayer nl = (INoteLayer) msg.obj;
				nl.show();
				break;
			case SHOWSHELF:
				// 编辑盒可见
				setVisibility(View.VISIBLE);
				break;
			case ADDMARKCACHE:
				addMarkCache();
				break;
			case ADDTAGCACHE:
				addTagCache();
				break;
			default:
				break;
			}
		}
	}

	private final class ScrollDelay implements Runnable {
		@Override
		public void run() {
			scrollTo(0, 0);
		}
	}

}
