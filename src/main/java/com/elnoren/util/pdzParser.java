/*
 * Holds output size, zoom type and identity strings in plain Java fields and declares native
 * methods implemented in the pdfparser10 library. The fields are only read back through their
 * getters; no method in this class passes them to the native calls, which take page, ratio and
 * path values as arguments instead.
 */
package com.elnoren.util;

public class pdzParser {
	private int m_nOutputWidth;
	private int m_nOutputHeight;
	private int m_nZoomType;
	private String m_strUserName;
	private String m_strDid;
	private String m_strBindingInfo;

	static {
        // Loaded once at class initialization; if loading fails, the class cannot be used.
        System.loadLibrary("pdfparser10");
    }
	
	public void setOutputWidth(int nOutputWidth) {
		m_nOutputWidth = nOutputWidth;
	}
	public int getOutputWidth() {
		return m_nOutputWidth;
	}
	
	public void setOutputHeight(int nOutputHeight) {
		m_nOutputHeight = nOutputHeight;
	}
	public int getOutputHeight() {
		return m_nOutputHeight;
	}
	
	public void setZoomType(int nZoomType) {
		m_nZoomType = nZoomType;
	}
	public int getZoomType() {
		return m_nZoomType;
	}
	
	public void setUserName(String strUserName) {
		m_strUserName = strUserName;
	}
	public String getUserName() {
		return m_strUserName;
	}
	
	public void setDid(String strDid) {
		m_strDid = strDid;
	}
	public String getDid() {
		return m_strDid;
	}
	
	public void setBindingInfo(String strBindingInfo) {
		m_strBindingInfo = strBindingInfo;
	}
	public String getBindingInfo() {
		return m_strBindingInfo;
	}
	
	public native int getPdfPageNum();
	public native int[] getPageInfo();
	public native void SetBookAuth(String strPdfPath);
	/**
	 * pPageHigh and pPageWidth are passed as array references, so native code can write into the
	 * caller's arrays.
	 */
	public native void StartPdf(String strPdfPath, String strOutputPath, String strFontPath, int[] pPageHigh, int[] pPageWidth, String strSSAuthInfo);
	public native void EndPdf();
	public native byte[] SaveAsBmp(int page, int ratio, String outputPath);
	public native String getInFileName(int page, int ratio);
	public native int getNumberInFile(int page, int ratio);
	public native String getSSAuth(String strUserID, int page, int ratio);
	public native String getPdgFileName(String outPath, int page, int ratio);
	public native String GetSpecifiedPage(int page, int ratio);
	public native int[] getPdgPageInfo(String strPdgPath);
	public native int preparePage(int page, int ratio);
	public native String getMetaData();
	public native String getCert(String strSToreID, String did, String userName);

}
