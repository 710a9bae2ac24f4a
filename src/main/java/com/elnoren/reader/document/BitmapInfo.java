/*
 * Pairs a page's BitmapData with its header and footer text and the owning reader state.
 * getBitmapAndDrawHeaderFooter makes the page bitmap mutable if needed. For EPUB books it then
 * paints the header and footer onto it and records where the footer landed in mPageNoRectF.
 */
package com.elnoren.reader.document;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.util.BitmapDrawUtil;

public class BitmapInfo {
	
	private String mHeader;    //页眉文字
	private String mFooter;    //页脚文字
	/**
	 * Filled in by drawHeaderAndFooter from the footer drawing result; null until an EPUB page has
	 * been drawn.
	 */
	public RectF mPageNoRectF; //页脚坐标
	
	public BitmapData mBitmapData;
	//文档对象
	private BookReaderInfo mBookReaderInfo;
	
	public BookReaderInfo getBookReaderInfo() {
		return mBookReaderInfo;
	}

	public BitmapInfo(BookReaderInfo bookReaderInfo){
		mBookReaderInfo = bookReaderInfo;
	}
	
	/**
	 * In bitmap mode this converts the BitmapData to bytes and recycles its Bitmap as a side
	 * effect.
	 */
	public byte[] getBitmapDatas(){
		return mBitmapData.getBitmapData();
	}
	
	public Bitmap getBitmap(){
		return (mBitmapData==null || mBitmapData.isEmpty())?null:mBitmapData.getBitmap();
	}
	
	public Bitmap getBitmapAndDrawHeaderFooter(){
		
		if(mBitmapData == null || mBitmapData.isEmpty()){
			return null;
		}
		
		Bitmap bmp = mBitmapData.getBitmap();
		
		if(bmp == null || bmp.isRecycled()){
			return null;
		}
		// Serializes callers that lock on this same bitmap while it is copied, recycled or drawn
		// on.
		synchronized (bmp) {
			
			Bitmap result = null;
			try {
				// An immutable bitmap cannot back a Canvas, so it is copied to a mutable RGB_565
				// bitmap. The original is recycled and the copy stored back, which also puts the
				// BitmapData into bitmap mode.
				if(!bmp.isMutable()){
					result = bmp.copy(Bitmap.Config.RGB_565, true);
					bmp.recycle();
					bmp = null;
					mBitmapData.setBitmap(result);
				}
				Canvas canvas = null;
				if(result != null){
					canvas = new Canvas(result);
				}else{
					if(bmp!= null && !bmp.isRecycled() && bmp.isMutable()){
						canvas = new Canvas(bmp);
					}
				}
				drawHeaderAndFooter(canvas);
			} catch(OutOfMemoryError error){
				error.printStackTrace();
			}catch (Throwable e) {
				e.printStackTrace();
			}
			if(result == null){
				result = bmp;
			}
			return result;
		}
	}

	/**
	 * 在图片上绘制页眉页脚
	 * @param canvas
	 */
	private void drawHeaderAndFooter(Canvas canvas) {
		// The header and footer are drawn only for EPUB books; a read mode of 1 is passed to the
		// drawing helpers as a boolean flag.
		if(mBookReaderInfo.isEpubBook()){
			int readMode = mBookReaderInfo.mBookReaderConfig.getReadMode();
			BitmapDrawUtil.drawPageHeader(mBookReaderInfo.mActivity,canvas,mHeader, readMode==1);
			mPageNoRectF = BitmapDrawUtil.drawPageFooter(mBookReaderInfo.mActivity,canvas,mFooter, readMode==1);
		}
	}

	public void setBitmapData(BitmapData data) {
		this.mBitmapData = data;
	}
	
	public void setHeader(String header){
		mHeader = header;
	}
	
	public void setFooter(String footer){
		mFooter = footer;
	}

	@Override
	public String toString() {
		return "BitmapInfo [mHeader=" + mHeader + ", mFooter=" + mFooter
				+ ", mPageNoRectF=" + mPageNoRectF + ", mBitmapData="
				+ mBitmapData + "]";
	}

	public PointF getMaxSize() {
		return mBitmapData.maxSize;
	}
	
}
