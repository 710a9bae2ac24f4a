/*
 * Turns touch into page changes and draws through one shared offset, mOffset: doTouchEvent sets it
 * during a drag, draw hands it to the subclass with the current and coming pages, and release or
 * resetPagePos puts it back to 0. The loader reports through onPageLoaded and onPageFailed, which
 * keep isLoading and tell the reader. setBookView must come first, since it fixes the reader and
 * the gesture detector; setScreen and setBookPageLoader must follow before touches or drawing.
 */
package com.elnoren.reader.bookreader;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elnoren.core.Res;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.view.BookView;

/**
 * How pages show and turn in the BookView. A tap in the middle goes to the reader
 * (onSingleTapUp); a tap on the leading or trailing side, or a drag far enough, turns to the
 * previous or next page, which stops at the first and last page. A long press and what follows
 * it go to the note listener. Subclasses draw the pages during a drag in their way.
 */
public abstract class PageShowMode {

    /**
     * True while the loader has no current page; turns are refused then.
     */
    public boolean isLoading;

    protected BookView mBookView;
    protected BookPageLoader mLoader;
    protected ReaderListener mListener;
    protected NoteListener mNoteListener;
    protected int mWidth, mHeight;
    /**
     * mBgColor fills each page's area behind its bitmap; mBlankPageColor fills the whole screen
     * first and colours the curl's back band.
     */
    protected int mBgColor = 0xffffffff;
    protected int mBlankPageColor = 0xffffffff;
    /**
     * The curl's back band has opacity 1 minus this value: 0.2 gives 204 of 255.
     */
    protected float mPageBackFaceAlpha = 0.2f;
    protected int mMargin;
    protected boolean mCanScale = true;
    protected final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /** How far the current page is dragged (along the turning direction); 0 at rest. */
    protected float mOffset;
    /**
     * Touch position along the turning direction at the last ACTION_DOWN.
     */
    private float mDownPos;
    /**
     * mDragging is set once the finger passes the drag threshold; mLongPressing routes every later
     * event of that gesture to the note listener.
     */
    private boolean mDragging, mLongPressing;
    private GestureDetector mGestureDetector;

    public void setBookView(BookView bookView) {
        mBookView = bookView;
        // The context must implement ReaderListener, or this cast throws ClassCastException.
        mListener = (ReaderListener) bookView.getContext();
        mGestureDetector = new GestureDetector(bookView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!mListener.onSingleTapUp(e)) {
                    // When the reader does not handle the tap, a width of 900 turns back below
                    // 300, forward above 600, and does nothing between.
                    float pos = along(e), size = length();
                    if (pos < size / 3) {
                        turn(false);
                    } else if (pos > size * 2 / 3) {
                        turn(true);
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press during a drag is ignored, and without a note listener the gesture
                // stays a normal touch.
                if (!mDragging && mNoteListener != null) {
                    mLongPressing = true;
                    mNoteListener.onLongPress(e);
                }
            }
        });
    }

    public void setScreen(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setBookPageLoader(BookPageLoader loader) {
        mLoader = loader;
        if (loader != null) {
            loader.setPageShowMode(this);
            // Needs setBookView first, since it notifies the reader.
            isLoading = loader.getCurPage() == null;
            mListener.onLoadStatusChanged();
        }
    }

    public void setNoteListener(NoteListener noteListener) {
        mNoteListener = noteListener;
    }

    public void setBgColor(int color) {
        mBgColor = color;
    }

    public void setBlankPageColor(int color) {
        mBlankPageColor = color;
    }

    public void setPageBackFaceAlpha(float alpha) {
        mPageBackFaceAlpha = alpha;
    }

    public void setMargin(int margin) {
        mMargin = margin;
    }

    public void setCanScale(boolean canScale) {
        mCanScale = canScale;
    }

    /** The touch position along the turning direction. */
    protected abstract float along(MotionEvent e);

    /** The screen's length along the turning direction. */
    protected float length() {
        return mWidth;
    }

    /** Draws the current page dragged by mOffset, and the page coming in. */
    protected abstract void drawPages(Canvas canvas, BookPageInfo current, BookPageInfo coming);

    public boolean doTouchEvent(MotionEvent event) {
        // After a long press, moves and the release go only to the note listener, bypassing
        // gesture detection and dragging.
        if (mLongPressing) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mNoteListener.onLongPressMove(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mLongPressing = false;
                mNoteListener.onLongPressUp(event);
            }
            return true;
        }
        // Every other event reaches the detector first, so taps and long presses are still
        // recognised alongside dragging.
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownPos = along(event);
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float moved = along(event) - mDownPos;
            // A drag starts after moving more than a twentieth of the length, 50 pixels on a
            // 1000-pixel screen.
            if (mDragging || Math.abs(moved) > length() / 20) {
                mDragging = true;
                mOffset = moved;
                invalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                mDragging = false;
                float offset = mOffset;
                // The offset is cleared before turning, so the page snaps back and the turn itself
                // happens through goToPage.
                mOffset = 0;
                // Past a fifth of the length, 200 pixels on 1000, the page turns; a drag toward
                // the start (negative) goes forward.
                if (Math.abs(offset) > length() / 5) {
                    turn(offset < 0);
                }
                invalidate();
            }
            break;
        }
        return true;
    }

    /** Turns to the next or previous page, or tells that there is none. */
    protected void turn(boolean next) {
        if (isLoading) {
            mListener.isLoadingPage(true);
            return;
        }
        PageInfo cur = mListener.getBookReaderInfo().mCurPage;
        PageInfo to = next ? mLoader.nextPage(cur) : mLoader.prevPage(cur);
        if (to == null) {
            mListener.showHintMessage(mBookView.getContext().getString(
                    Res.getResourceId(mBookView.getContext(), "string", next ? "reader_last_page" : "reader_first_page")));
            return;
        }
        mListener.goToPage(to);
    }

    /** Shows the waiting state while the current page is not loaded. */
    public void showWaitingDialog() {
        // Shows nothing itself: the reader learns the loading state through onLoadStatusChanged,
        // and a page already present is handled as just loaded.
        BookPageInfo current = mLoader.getCurPage();
        isLoading = current == null;
        mListener.onLoadStatusChanged();
        if (current != null) {
            onPageLoaded(current);
        }
    }

    public void resetPagePos() {
        mOffset = 0;
        invalidate();
    }

    /** The loaded pages were made again (a new read mode): draw them anew. */
    public void reloadBookPageInfos() {
        showWaitingDialog();
        invalidate();
    }

    public void orientationChanged() {
        mOffset = 0;
        // Uses mWidth and mHeight as they stand, so setScreen must get the new size before this
        // call.
        mLoader.setPageSize(mWidth, mHeight);
        mLoader.reLoadData();
        showWaitingDialog();
    }

    /** A page was loaded (on the main thread). */
    void onPageLoaded(BookPageInfo bpi) {
        // Pages other than the current one only trigger a redraw, since draw may use them as the
        // coming page.
        if (bpi.mPageInfo.equals(mLoader.getCurPageInfo())) {
            boolean wasLoading = isLoading;
            isLoading = false;
            mListener.loadingPageSuccess(bpi);
            if (wasLoading) {
                mListener.onLoadStatusChanged();
            }
            // Notes are on image and text pages only; EPUB pages have none.
            if (mNoteListener != null && !mListener.getBookReaderInfo().isEpubBook()) {
                mNoteListener.drawCurPageNote(bpi);
            }
        }
        invalidate();
    }

    /** The current page can't be made (on the main thread): the waiting ends with the reader's error. */
    void onPageFailed(PageInfo pi) {
        if (pi.equals(mLoader.getCurPageInfo())) {
            isLoading = false;
            mListener.onLoadStatusChanged();
            mListener.showHintMessage(mBookView.getContext().getString(
                    Res.getResourceId(mBookView.getContext(), "string", "loading_failed")));
        }
    }

    protected void invalidate() {
        if (mBookView != null) {
            // postInvalidate lets loader callbacks and touches ask for a redraw from any thread;
            // before setBookView this does nothing.
            mBookView.postInvalidate();
        }
    }

    public void computeScroll() {
    }

    public void draw(Canvas canvas) {
        // The blank colour shows wherever no page is drawn, and is all there is before a loader is
        // set.
        canvas.drawColor(mBlankPageColor);
        if (mLoader == null) {
            return;
        }
        BookPageInfo current = mLoader.getCurPage();
        BookPageInfo coming = null;
        PageInfo cur = mLoader.getCurPageInfo();
        // The coming page is looked up only during a drag: a negative offset means the next page
        // and a positive one the previous; an unloaded or missing page stays null.
        if (mOffset != 0 && cur != null) {
            PageInfo to = mOffset < 0 ? mLoader.nextPage(cur) : mLoader.prevPage(cur);
            coming = to == null ? null : mLoader.getPage(to);
        }
        drawPages(canvas, current, coming);
    }

    /** Draws a page at its place on the screen, moved by (dx, dy). */
    protected void drawPage(Canvas canvas, BookPageInfo page, float dx, float dy) {
        RectF place = new RectF(0, 0, mWidth, mHeight);
        place.offset(dx, dy);
        Paint bg = new Paint();
        bg.setColor(mBgColor);
        canvas.drawRect(place, bg);
        // A null, missing or recycled bitmap leaves only the background; drawing a recycled bitmap
        // would throw.
        if (page != null && page.mBitmap != null && !page.mBitmap.isRecycled()) {
            RectF r = new RectF(page.mPageRectF);
            r.offset(dx, dy);
            canvas.drawBitmap(page.mBitmap, null, r, mPaint);
        }
    }
}
