/*
 * Holds one page image either as a decoded Bitmap or as PNG bytes, and switches between the two to
 * save memory. setBitmap and setBitmapData choose the mode. saveAsBitmapData and getBitmapData
 * compress a held Bitmap to bytes and recycle it. getBitmap decodes bytes back into a Bitmap on
 * demand. The active mode decides which field isEmpty checks and what getBitmap returns.
 */
package com.elnoren.reader.document;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@SuppressLint("NewApi")
public class BitmapData {
	public static final String TAG = "BitmapData";
	/**dataType:数据类型: 0-Bitmap, 1-byte[]**/
	private int dataType = 1;//0-bitmap,1-byte[]
	private final static int DATA_TYPE_BITMAP = 0;
	private final static int DATA_TYPE_BYTES = 1;
	private byte[] mBitmapData;
	private Bitmap mBitmap;
	public BitmapFactory.Options mBitmapOptions;
	/**
	 * Starts at (-1, -1) and is not changed by this class; BitmapInfo.getMaxSize hands out this
	 * same instance.
	 */
	public PointF maxSize=new PointF(-1, -1);

	public BitmapData() {
		super();
	}

	/**
	 * Frees both forms but leaves the storage mode unchanged.
	 */
	public void clearData(){
		if(mBitmap != null){
			if(!mBitmap.isRecycled()){
				mBitmap.recycle();
				mBitmap = null;
			}
		}
		mBitmapData = null;
	}
	
	public Bitmap getBitmap() {
		if(dataType==DATA_TYPE_BITMAP)
			return mBitmap;
		else{
			// In byte mode each call decodes the bytes again into a new Bitmap, which is also kept
			// in mBitmap. The cached mBitmap is returned only when the bytes have been cleared and
			// it is not yet recycled.
			if(mBitmapData==null){
				if(mBitmap==null || mBitmap.isRecycled()){
					return null;
				}
				else{
					return mBitmap;
				}
			}
			
			return decodeBitmapByArray(mBitmapData);
		}
	}

	/**
	 * Takes the caller's Bitmap as is and drops any bytes, so isEmpty and getBitmap now look only
	 * at this Bitmap.
	 */
	public void setBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
		this.dataType = DATA_TYPE_BITMAP;
		this.mBitmapData = null;
	}

	/**
	 * In bitmap mode this compresses to PNG, recycles the held Bitmap and switches storage to
	 * bytes.
	 */
	public byte[] getBitmapData() {
		if(dataType==DATA_TYPE_BYTES)
			return mBitmapData;
		else{
			saveAsBitmapData();
			return mBitmapData;
		}
	}

	/**
	 * Recycles any held Bitmap, so a Bitmap obtained earlier from getBitmap becomes unusable once
	 * new bytes are set.
	 */
	public void setBitmapData(byte[] mBitmapData) {
		this.mBitmapData = mBitmapData;
		this.dataType = DATA_TYPE_BYTES;
		if(mBitmap!=null){
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/**
	 * 只解析图片尺寸，不生成位图
	 * @param imgData
	 */
	private BitmapFactory.Options getBitmapOptions(byte[] imgData) {

		BitmapFactory.Options options = null;

		if (imgData == null) {

			return null;
		}

		int imgLen = imgData.length;
		options = new BitmapFactory.Options();

		// With inJustDecodeBounds set, only outWidth, outHeight and the MIME type are filled in;
		// no pixel memory is allocated and the decode returns null.
		options.inJustDecodeBounds = true;
		options.inDither = false;
		options.inPurgeable = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			options.inMutable = true;
		}
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		BitmapFactory.decodeByteArray(imgData, 0, imgLen, options);
		return options;
	}
	/**
	 * 根据byte[]获取bitmap
	 * */
	private Bitmap decodeBitmapByArray(byte[] imgData) {

		BitmapFactory.Options options = new BitmapFactory.Options();

		int imgLen = imgData.length;

		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPurgeable = true;
		// inMutable on Honeycomb and later lets BitmapInfo draw the header and footer straight
		// onto the decoded page without copying it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			options.inMutable = true;
		}

		// RGB_565 uses 2 bytes per pixel, half of ARGB_8888; for example, a 720x1280 page takes
		// about 1.8 MB instead of 3.7 MB.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		System.gc();
		
		mBitmap = BitmapFactory.decodeByteArray(imgData, 0, imgLen, options);
		System.gc();
		return mBitmap;
	}

	/**
	 * 将位图压缩为PNG字节数组，并回收该位图
	 *@param bitmap
	 *@return
	 */
	private byte[] bitmapToData(Bitmap bitmap) {
		
		byte[] datas = null;
		if (bitmap == null) {
			return null;
		}
		
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect. The input bitmap is recycled
		// right after, so callers must not use it again.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
		bitmap.recycle();
		datas = outStream.toByteArray();

		try {
			outStream.close();
		} catch (IOException e) {
			
			Log.e(TAG,"bitmapToData-OutputStream close error:"+e.toString());
		}
		return datas;
	}
	public boolean isEmpty()
	{
		boolean empty = true;
		// The literal 1 is DATA_TYPE_BYTES. In byte mode only the bytes count, and a decoded
		// mBitmap is ignored.
		if(dataType == 1){//byte[]
			empty = mBitmapData == null;
		}else{
			empty = mBitmap == null;
		}
		return empty;
	}
	
	/**
	 * <p>描述:将对象存储方式由Bitmap转成字节数组</p>
	 */
	public void saveAsBitmapData() {
		// Does nothing in byte mode or when no Bitmap is held. Otherwise the held Bitmap is
		// compressed, recycled and replaced by its bytes.
		if(dataType==DATA_TYPE_BITMAP && mBitmap!=null){
			byte[] data = bitmapToData(mBitmap);
			setBitmapData(data);
		}
	}
	/**
	 * @return true: 以字节数组形式存储,false:以Bitmap形式存储
	 */
	public boolean isStoreBytes() {
		return dataType == DATA_TYPE_BYTES;
	}

	@Override
	public String toString() {
		return "BitmapData ["
				+ "dataType=" + dataType 
				+ ", mBitmapDataLength=" + (mBitmapData==null?"0":String.valueOf(mBitmapData.length))
				+", maxSize="+maxSize.x+","+maxSize.y+ "]";
	}


}
