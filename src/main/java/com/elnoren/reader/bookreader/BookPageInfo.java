/*
 * Holds one page the loader made: the engine's output, the drawn bitmap and its on-screen
 * rectangle, used to hit-test taps on the footer's page number.
 */
package com.elnoren.reader.bookreader;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.elnoren.reader.document.BitmapInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageOutDataInfo;

/**
 * One loaded page: what the engine gave for it, its picture (with the EPUB header and footer), and
 * where the page shows on the screen.
 */
public class BookPageInfo {

    public PageInfo mPageInfo;
    public PageOutDataInfo mPageOutData;
    public BitmapInfo mBitmapInfo;
    public Bitmap mBitmap;
    /** The page's place on the screen. */
    public RectF mPageRectF = new RectF();

    /** True when (x, y) on the screen falls on the page number in the footer. */
    public boolean isPointInPageNoRect(float x, float y) {
        RectF r = mBitmapInfo == null ? null : mBitmapInfo.mPageNoRectF;
        // The page-number rectangle is in page coordinates, so the tap is shifted by the page's
        // offset: page left 60 and tap x 500 test x 440.
        return r != null && r.contains(x - mPageRectF.left, y - mPageRectF.top);
    }
}
