/*
 * Hosts a reading page whose drawing and scroll steps are handed to a PageShowMode. The view
 * stores the screen size and BookPageLoader and passes them to the mode only when the mode is
 * attached. So setScreenSize and setBookPageLoader should run before setPageMode, because later
 * only a size change is forwarded.
 */
package com.elnoren.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.elnoren.reader.bookreader.BookPageLoader;
import com.elnoren.reader.bookreader.PageShowMode;

/**
 * 阅读主视图，页面内容由页面显示模式绘制到此视图
 */
public class BookView extends View {
	private int mWidth, mHeight;
	private PageShowMode pageMode;
	private BookPageLoader mBookPageLoader;

	public BookView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until a mode is attached. save and restore keep any transform or clip
		// the mode sets from affecting later drawing on this canvas.
		if (pageMode != null) {
			canvas.save();
			pageMode.draw(canvas);
			canvas.restore();
		}
	}

	public PageShowMode getPageMode() {
		return pageMode;
	}

	/**
	 * 设置页面显示模式
	 * 
	 * @param pageMode
	 *            页面显示模式
	 */
	public void setPageMode(PageShowMode pageMode) {
		this.pageMode = pageMode;
		// The mode gets a back-reference to this view first, then the stored size and loader. A
		// loader set after this call is not passed on, and a null mode fails here.
		this.pageMode.setBookView(this);
		this.pageMode.setScreen(mWidth, mHeight);
		this.pageMode.setBookPageLoader(mBookPageLoader);
	}

	/**
	 * 设置屏幕尺寸
	 * 
	 * @param w
	 *            宽度
	 * @param h
	 *            高度
	 */
	public void setScreenSize(int w, int h) {
		mWidth = w;
		mHeight = h;
		if (pageMode != null) {
			pageMode.setScreen(mWidth, mHeight);
		}
	}

	@Override
	public void computeScroll() {
		// The framework calls computeScroll during drawing, so forwarding it lets the mode advance
		// its scroll.
		if (pageMode != null) {
			pageMode.computeScroll();
		}
	}

	public void setBookPageLoader(BookPageLoader mBookPageLoader) {
		this.mBookPageLoader = mBookPageLoader;
	}

}
