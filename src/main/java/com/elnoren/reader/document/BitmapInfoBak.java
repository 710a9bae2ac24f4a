/*
 * Page holder that stores a page bitmap either as PNG bytes or as a live Bitmap, along with its
 * word info, index, type, size and header and footer text. The storage form is chosen for every
 * instance at once by the static BITMAP_USE_BYTE flag. setBmp captures the bitmap's size and
 * converts it according to that flag, while getBitmap and getByte convert it back. saveFile2Path
 * writes the image as a PNG under external storage and remembers the path for getBitmapFile.
 */
package com.elnoren.reader.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapInfoBak {
	/**
	 * Read on every setBmp, getBitmap and getByte call. Changing it after pages were stored makes
	 * those calls look at the field that was never filled.
	 */
	public static boolean BITMAP_USE_BYTE = true;
	private Bitmap bmp = null;
	private byte[] datas;
	private PageWordInfo pwi = null;
	private String header;//页眉文字
	private String footer;//页脚文字
	private String endRecord = "";
	private String mSaveDir = "";
	private int index = 0;
	/**
	 * Shared by the page-type and file-id accessors: both pairs read and write this one field,
	 * which defaults to 6.
	 */
	private int type = 6;
	
	/**
	 * Captured in setBmp before any recycling, so they stay valid in byte mode and are used in the
	 * saved file name.
	 */
	private int width=0;
	private int height=0;
	public BitmapInfoBak(Bitmap curBmp, PageWordInfo curPwi, int curIndex) {
		pwi = curPwi;
		index = curIndex;
		setBmp(curBmp);
	}
	
	public BitmapInfoBak() {

	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int idx) {
		index = idx;
	}
	
	public int getPageType() {
		return type;
	}
	
	public void setPageType(int pType) {
		type = pType;
	}
	
	public int getFileId() {
		return type;
	}
	
	public void setFileId(int id) {
		type = id;
	}
	
	public PageWordInfo getPageWordInfo() {
		return pwi;
	}
	
	public void setPageWordInfo(PageWordInfo id) {
		pwi = id;
	}
	
	public byte[] getByteArray() {
		return datas;
	}
	
	public void setByteArray(byte[] barray) {
		datas = barray;
	}
	
	/**
	 * In byte mode returns the stored array itself; otherwise it compresses bmp to a new PNG array
	 * on each call.
	 */
	public byte[] getByte() {
		byte[] datas = null;
		if (BITMAP_USE_BYTE) {
			datas = this.datas;
		} else {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			datas = outStream.toByteArray();
			try {
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return datas;
	}
	
	public Bitmap getBitmap() {
		Bitmap bitmap = null;
		if (BITMAP_USE_BYTE) {
			// Decodes a fresh RGB_565 bitmap from the bytes on every call, and the caller owns it.
			bitmap = datas == null ? null : decodeBitmapByArray(datas, Bitmap.Config.RGB_565);
		} else {
			bitmap = bmp;
		}
		return bitmap;
	}
	
	public Bitmap getBitmapFile() {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(mSaveDir)) {
			bitmap = null;
		} else {
			bitmap = loadFile(mSaveDir);
		}
		return bitmap;
	}
	
	/**
	 * Copies references, not contents, so both objects then share one Bitmap and byte array. A
	 * null argument resets the bitmap, word info, index and type, but leaves the bytes, size and
	 * texts.
	 */
	public void setBitmapInfo( BitmapInfoBak bi ) {
		if (bi == null) {
			bmp = null;
			pwi = null;
			index = 0;
			type =6;
		} else {
			bmp = bi.bmp;
			pwi = bi.pwi;
			index = bi.index;
			type = bi.type;
			datas = bi.datas;
		}
	}
	
	public void setBmp(Bitmap curBmp) {
		
		if (curBmp != null) {
			width = curBmp.getWidth();
			height = curBmp.getHeight();
			if (BITMAP_USE_BYTE) {
				//把图片转换成字节，把图片从内存中清除
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
				curBmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);  
				// The caller's bitmap is recycled here, so it must not be drawn after being
				// stored.
				curBmp.recycle();
				datas = outStream.toByteArray(); 
				try {
					outStream.close(); 
				} catch (IOException e) {
					Log.e("BitmapInfo", "OutputStream close error:"+e.toString());
				}
			} else {
				bmp = curBmp; 
			}
		}
	}
	
	/**
	 * Width, height, type and texts survive this call, so a later saveBitmap still uses the old
	 * size in its file name.
	 */
	public void recycle() {
		datas = null;
		if (bmp != null ) {
			if (!bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}
		}
		if (pwi != null) {
			pwi = null;
		}
		index = 0;
		System.gc();
	}
	
	public String startRecord() {
		return pwi == null ? "": pwi.getFirstWordRecord();
	}
	
	public String endRecord() {
		return endRecord;
	}

	public void setEndRecord(String record) {
		endRecord = record;
	}
	
	public int getWidth(){
		
		return this.width;
		
	}
	public int getHeight(){
		
		return this.height;
		
	}
	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}
	
	public String getSaveDirectory() {
		return mSaveDir;
	}
	
	public void saveBitmap() {
		saveBitmap(true);
	}
	
	public void saveBitmap(boolean replaceIfExist) {
		// The file name is index_width_height; for example, page 3 at 720x1280 becomes
		// 3_720_1280.png. This overload replaces an existing file, while saveBitmap(Bitmap) keeps
		// it and picks a numbered name.
		saveFile2Path(getBitmap(), index+"_"+width+"_"+height, replaceIfExist);
	}
	
	public void saveBitmap(Bitmap bmp) {
		saveBitmap(bmp, false);
	}
	
	public void saveBitmap(Bitmap bmp, boolean replaceIfExist) {
		saveFile2Path(bmp, index+"_"+width+"_"+height, replaceIfExist);
	}

	public boolean deleteFile(String fileName) {
		File f = new File(fileName);
		if (f.exists() && f.isFile()) {
			  return f.delete();
		}
		// A missing path counts as success, so true means the file is gone either way.
		return true;
	}
	
	private Bitmap loadFile(String fileName) {
		Bitmap bmp = null;
		File f = new File(fileName);
		if (f.exists() && f.isFile()) {
			  FileInputStream fis = null;
			  try {
				  // Failures opening the file are printed, not thrown.
				  fis = new FileInputStream(fileName);
			  } catch (FileNotFoundException e) {
				  e.printStackTrace();
			  }
			  bmp = BitmapFactory.decodeStream(fis);
		}
		return bmp;
	}
	
	private void saveBitmap(Bitmap srcBitmap, String fileName ) throws IOException{
		
		 File f = new File(fileName);
		 // createNewFile leaves an existing file in place; the FileOutputStream then truncates it
		 // before the PNG is written.
		 f.createNewFile();
		 FileOutputStream fOut = null;
		 try {
		     fOut = new FileOutputStream(f);
		 } catch (FileNotFoundException e) {
		     e.printStackTrace();
		 }
		 srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		 if( fOut!= null){
		     try {
		     	fOut.flush();
		     	fOut.close();
			} catch (IOException e) {
				if( fOut!= null){
					fOut.close();
				}
				e.printStackTrace();
			}
		}
	}
	
	public void saveFile2Path(Bitmap bmp, String outFileName, boolean replaceIfExist) {
		final String mSaveBitmapPath = "ssreader/"+"000/";
	    File sdDir = Environment.getExternalStorageDirectory();
	    File saveDir = new File(sdDir.getAbsolutePath(), mSaveBitmapPath);
	    if (!saveDir.exists() || !saveDir.isDirectory()) {
	        // mkdir creates only the last directory level, so the ssreader directory must already
	        // exist under external storage.
	        saveDir.mkdir();
	    }
		File bmpFile = new File(String.format("%s/%s.png", saveDir.toString(), outFileName));
		if (replaceIfExist) {
			if (bmpFile.exists() && bmpFile.isFile()) {
				bmpFile.delete();
			}
		} else {
			// Without replacement, a taken name gets an increasing suffix, such as
			// 3_720_1280(1).png and then (2), until a free name is found.
			int count = 0;
			String outName = null; 
			while (bmpFile.exists()) {
				outName = outFileName+"("+(++count)+")";
				bmpFile = new File(String.format("%s/%s.png", saveDir.toString(), outName));
			}
		}
		// The chosen path is kept so getBitmapFile and getSaveDirectory can find the image later;
		// it is set even if the write then fails.
		mSaveDir = bmpFile.getAbsolutePath();
        try {
			saveBitmap(bmp, mSaveDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private Bitmap decodeBitmapByArray(byte[] imgData, Bitmap.Config cfg) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		int imgLen = imgData.length;
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPurgeable = true;
		// A null config falls back to ARGB_8888, but getBitmap always passes RGB_565.
		if (cfg == null) {
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		} else {
			options.inPreferredConfig = cfg;
		}
		return BitmapFactory.decodeByteArray(imgData, 0, imgLen, options);
	}
}
