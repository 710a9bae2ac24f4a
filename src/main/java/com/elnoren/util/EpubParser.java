/*
 * Wraps a native EPUB engine, loaded from the EpubReader9 library, behind one process-wide
 * instance. Its native methods take and return the reader document types such as pages, records,
 * catalog entries and notes. Alongside them the class keeps Java-side copies of layout, font and
 * identity settings with plain accessors, and getInstance resets the layout and font ones to
 * defaults on each call. Status reports go through onParseStatusChanged, which forwards the
 * previous and the new value to one registered listener.
 */
package com.elnoren.util;

import android.content.Context;

import com.elnoren.core.util.DisplayUtil;
import com.elnoren.document.Book;
import com.elnoren.reader.Constant;
import com.elnoren.reader.document.BitmapInfoBak;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.CurBookNotes;
import com.elnoren.reader.document.CurPageNotes;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.document.PageOutDataInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.bookCatelog;

public class EpubParser {
	/**
	 * The two groups of codes overlap: 2 and 3 mean EPUB_REACH_LASTPAGE and EPUB_ERROR_OCCURRED
	 * here, but EPUB_CANDRAW_CURRENT and EPUB_CATEGORY_COMPUTE below, so a value only has meaning
	 * next to the call that produced it.
	 */
	public static final int EPUB_OPEN_SUCCESS = 0;
	public static final int EPUB_REACH_FIRSTPAGE = 1;
	public static final int EPUB_REACH_LASTPAGE = 2;
	public static final int EPUB_ERROR_OCCURRED = 3;

	public static final int EPUB_CANDRAW_CURRENT = 2;
	public static final int EPUB_CATEGORY_COMPUTE = 3;
	public static final int EPUB_PARSE_COMPUTE = 1;

	private String m_strSSNum;
	private String m_strUserName;
	private String m_strDid;
	private String m_strOutputPath;

	private int m_nOutputWidth;
	private int m_nOutputHeight;
	private int m_nZoomType;
	private int m_nZoomMode;
	private String m_strReadBkFile;
	private String m_strBindingInfo;

	private int m_nWordSpace;
	private int m_nVertSpace;
	private int m_nParagraphSpace;
	private int m_nMarginLeft;
	private int m_nMarginTop;
	private int m_nMarginRight;
	private int m_nMarginBottom;

	private int m_nTabSize;
	/**
	 * Starts as a zero-length array and has no setter; getFontSizeMap hands out this array itself,
	 * not a copy.
	 */
	private int[] m_nFontSizeMap = new int[0];
	private float m_Density;
	private int m_nFontSize;
	private String m_strFontTitle;
	private String m_strFontFilePath;
	private String m_strFontTitleEng;
	private String m_strFontFilePathEng;

	/**
	 * Created lazily by getInstance and never cleared.
	 */
	private static EpubParser epubParser;
	private Context mContext = null;

	/**
	 * Creates the instance on first use, then on every call swaps in the given context and runs
	 * initMember, so margins, spacing, tab size, density and font values set earlier are reset to
	 * defaults. Identity strings, paths, paragraph space and the listener survive.
	 */
	public static EpubParser getInstance(Context ctx) {
		if (epubParser == null) {
			epubParser = new EpubParser();
		}
		// The context must be stored before initMember runs, because the top margin and the
		// density are read through it.
		epubParser.mContext = ctx;
		epubParser.initMember();
		return epubParser;
	}

	private void initMember() {
		m_nOutputWidth = 0;
		m_nOutputHeight = 0;
		m_nZoomType = 0;
		m_nZoomMode = 0;

		m_nVertSpace = 8;
		m_nWordSpace = 1;
		m_nMarginLeft = 44;
		m_nMarginRight = 52;
		// Only the top margin is converted from dp through the context; the other margins are
		// fixed pixel values.
		m_nMarginTop = DisplayUtil.dp2px(mContext, 50.0F);
		m_nMarginBottom = 61;

		m_nTabSize = 2;
		// Font size stays 0 until setFontSize is called; neither m_nFontSizeMap nor
		// m_nParagraphSpace is touched by this reset.
		m_nFontSize = 0;
		m_Density = DisplayUtil.getDensity(mContext);
		m_strFontTitle = "simhei";
		m_strFontFilePath = "/mnt/sdcard/ssreader/resources/fonts/simhei.ttf";
		m_strFontTitleEng = "times";
		m_strFontFilePathEng = "/mnt/sdcard/ssreader/resources/fonts/times.ttf";
		
		// -1 means no status has been reported since the last reset, and it is passed as the
		// previous value on the first callback.
		lastStatus = -1;
	}

	/**
	 * Describes PageOutDataInfo's field types; built on first request and then reused for the life
	 * of the instance.
	 */
	private JniParm pageOutDataInfoType;

	public JniParm getPageOutDataInfoTpye() {
		if (pageOutDataInfoType == null) {
			pageOutDataInfoType = new JniParm(PageOutDataInfo.class);
		}
		return pageOutDataInfoType;
	}
	/**
	 * Fills the cover size from Constant.COVER_WIDTH and COVER_HEIGHT and delegates to the native
	 * four-argument version.
	 */
	public Book getBookInfo(String epubFilePath, String bookClassFilePath) {
		return getBookInfo(epubFilePath, bookClassFilePath, Constant.COVER_WIDTH, Constant.COVER_HEIGHT);
	}

	/**
	 * Implemented in the library loaded by the static initializer, which runs before any method of
	 * the class can be called.
	 */
	public native Book getBookInfo(String epubFilePath, String bookClassFilePath,
			int coverWidth, int coverHeight);

	public native int openBook(String strFileFullName);

	public native int openBookNew(String strFileFullName);

	public native int closeBook();

	public native PageOutDataInfo getNextPage(boolean bDraw);

	public native PageOutDataInfo getPrevPage(boolean bDraw);

	public native bookCatelog[] getCatalog(String strBookPath);

	public native PageOutDataInfo getCurrentPage();

	public native int gotoCatalog(int nCatalogLevel);

	public native PageOutDataInfo gotoPage(int pageNumber);
	
	public native PageOutDataInfo gotoInterPage(String innerFrag);
	
	public native int getCurrentPageNum();

	public native int getVertSpace();

	public native int getWordSpace();

	public native int outputSizeChaged(int width, int height);

	public native int setBackgroundColor(int r, int g, int b);

	public native int setForegroundColor(int r, int g, int b);

	public native int getLastError();

	public native int getStatus();

	public native int getZoomRatio();

	public native int zoomDefault();

	public native int zoomIn();

	public native int zoomOut();

	public native int getAllPageNum();

	public native byte[] getMultiFileData(String filePath, int fileIndex);

	public native int setPageEndRecord(BookPagesInfo record, String filePath);

	public native int setEbookPagesInfo(BookPagesInfo[] EbookPagesInfo,
			String bookPath);

	public native int movePageToRecord(BookPagesInfo record, String bookPath);

	public native BookPagesInfo[] getEbookPagesInfo(String bookPath);

	public native int setCurrentRecord(BookPagesInfo record, String bookPath);

	public native BookPagesInfo getCurrentRecord(String bookPath);

	public native BookPagesInfo getPageEndRecord(String bookPath);

	public native int popRecordBuffer();

	public native int pushRecordIntoBuffer(BookPagesInfo record,
			String bookPath);

	public native bookCatelog getChapterInfoByRecordAndChapterLevel(
			BookPagesInfo record, int chapterLevel, String buf, String readBk);

	public native bookCatelog getChapterInfoByPageNumber(int pageNumber,
			int chapterLevel, String bookPath);

	public native int getPageNumberByRecord(BookPagesInfo record,
			String bookPath);

	public native String getContentByRecordAndLength(BookPagesInfo record,
			int offset, String readBk);

	public native int getTabSize();

	public native PageOutDataInfo getPageByRecord(BookPagesInfo page,
			String push);

	public native void setCurrentPageNumber(int pageIndex);

	public native String getPageInfoFileName();

	/**
	 * The native margin setters and getters keep their own values; setMargin and the setMargin*
	 * methods only change the Java fields, and no method in this class copies one side to the
	 * other.
	 */
	public native void setJniMargin(int left, int top, int right, int bottom);

	public native int setHighLightColorTypeAutoChange(int colorType);

	public native byte[] drawCurPageHighLight(NoteInfo note, String pageInfo);

	public native CurPageNotes getCurPageNotes(String readBk, String bookPath);

	public native CurBookNotes getBookNotes(String nParm, String strParm);

	public native int setBookNotes(CurBookNotes curBookNotes, String bookPath,
			String userName);

	public native int setCurPageWordInfo(PageWordInfo pageNotes, String pageInfo,
			String ssNum, String userName);

	public native byte[] modifyCurPageNoteById(NoteInfo note, String bookPath);

	public native byte[] deleteCurPageNoteById(int id);

	public native BitmapInfoBak drawCurPageHighLightObj(NoteInfo note,
			String pageInfo, String breader);

	public native void setJniMarginTop(int top);

	public native void setJniMarginBottom(int bottom);

	public native void setJniMarginLeft(int left);

	public native void setJniMarginRight(int right);

	public native int getJniMarginLeft();

	public native int getJniMarginTop();

	public native int getJniMarginRight();

	public native int getJniMarginBottom();

	public native int setCurrentPageNum(int pageIndex);

	/**
	 * Native; setLineSpace only changes the Java copy in m_nVertSpace.
	 */
	public native void setVertSpace(int vertSpace);

	public native int setCurrentBookRecordPath(String bookRecordPath);

	/**
	 * Called by setOnParseStatusChangedListener right after the listener is stored.
	 */
	public native int initJavaClass();

	public native int getFlipStaus();

	/**
	 * Previous status handed to the listener; updated only while a listener is set.
	 */
	private int lastStatus;

	private OnParseStatusChangedListener onParseStatusChangedListener;

	/**
	 * Reports a change as a (previous, new) pair. Without a listener the call does nothing and
	 * lastStatus is left alone, so the previous value is the last one seen while a listener was
	 * set. Example: after a reset, reports 1 then 2 reach the listener as (-1, 1) and (1, 2).
	 */
	public void onParseStatusChanged(int status) {
		if (onParseStatusChangedListener != null) {
			onParseStatusChangedListener.onParseStatusChanged(lastStatus, status);
			// Updated after the listener returns, so inside the callback the field still holds the
			// old value.
			lastStatus = status;
		}
	}

	public void setSSNum(String strSSNum) {
		m_strSSNum = strSSNum;
	}

	public String getSSNum() {
		return m_strSSNum;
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

	public void setOutputPath(String strOutputPath) {
		m_strOutputPath = strOutputPath;
	}

	public String getOutputPath() {
		return m_strOutputPath;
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

	public void setZoomMode(int nZoomMode) {
		m_nZoomMode = nZoomMode;
	}

	public int getZoomMode() {
		return m_nZoomMode;
	}

	public void setReadBk(String strReadBk) {
		m_strReadBkFile = strReadBk;
	}

	public String getReadBk() {
		return m_strReadBkFile;
	}

	public void setBindingInfo(String strBindingInfo) {
		m_strBindingInfo = strBindingInfo;
	}

	public String getBindingInfo() {
		return m_strBindingInfo;
	}

	public void setWordSpace(int size) {
		m_nWordSpace = size;
	}

	/**
	 * Returns the Java copy; getWordSpace asks the native side instead.
	 */
	public int getWordSpaceEpub() {
		return m_nWordSpace;
	}

	public void setLineSpace(int size) {
		m_nVertSpace = size;
	}

	public int getLineSpaceEpub() {
		return m_nVertSpace;
	}

	public int getParagraphSpace() {
		return m_nParagraphSpace;
	}

	public void setParagraphSpace(int paragraphSpace) {
		m_nParagraphSpace = paragraphSpace;
	}

	public void setTabSize(int size) {
		m_nTabSize = size;
	}

	/**
	 * Java copy; getTabSize is the native counterpart.
	 */
	public int getTabSizeEpub() {
		return m_nTabSize;
	}

	public int[] getFontSizeMap() {
		return m_nFontSizeMap;
	}

	public void setDensity(float size) {
		m_Density = size;
	}

	public float getDensity() {
		return m_Density;
	}

	public void setFontSize(int size) {
		m_nFontSize = size;
	}

	public int getFontSize() {
		return m_nFontSize;
	}

	public void setFontTitle(String title) {
		m_strFontTitle = title;
	}

	public String getFontTitle() {
		return m_strFontTitle;
	}

	public void setFontFilePath(String fname) {
		m_strFontFilePath = fname;
	}

	public String getFontFilePath() {
		return m_strFontFilePath;
	}

	public void setFontTitleEng(String title) {
		m_strFontTitleEng = title;
	}

	public String getFontTitleEng() {
		return m_strFontTitleEng;
	}

	public void setFontFilePathEng(String fname) {
		m_strFontFilePathEng = fname;
	}

	public String getFontFilePathEng() {
		return m_strFontFilePathEng;
	}

	/**
	 * Sets all four Java-side margins together; the native margins are left as they are.
	 */
	public void setMargin(int left, int top, int right, int bottom) {
		m_nMarginLeft = left;
		m_nMarginTop = top;
		m_nMarginRight = right;
		m_nMarginBottom = bottom;
	}

	public void setMarginLeft(int margin) {
		m_nMarginLeft = margin;
	}

	public int getMarginLeft() {
		return m_nMarginLeft;
	}

	public void setMarginTop(int margin) {
		m_nMarginTop = margin;
	}

	public int getMarginTop() {
		return m_nMarginTop;
	}

	public void setMarginRight(int margin) {
		m_nMarginRight = margin;
	}

	public int getMarginRight() {
		return m_nMarginRight;
	}

	/**
	 * The listener is stored before initJavaClass runs, so it is already in place then; passing
	 * null stops forwarding but still calls initJavaClass.
	 */
	public void setOnParseStatusChangedListener(OnParseStatusChangedListener onParseStatusChangedListener) {
		this.onParseStatusChangedListener = onParseStatusChangedListener;
		initJavaClass();
	}

	public void setMarginBottom(int margin) {
		m_nMarginBottom = margin;
	}

	public int getMarginBottom() {
		return m_nMarginBottom;
	}

	static {
		// Runs once at class initialization; if the library cannot be loaded, the class fails to
		// initialize and none of its methods can be used.
		System.loadLibrary("EpubReader9");
	}

	/**
	 * Receives the previous status as off and the new one as on; off is -1 on the first report
	 * after a reset.
	 */
	public static interface OnParseStatusChangedListener {
		void onParseStatusChanged(int off, int on);
	}
}
