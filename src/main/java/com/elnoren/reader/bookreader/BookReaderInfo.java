/*
 * Holds the state of one open book and opens it from the launching intent. openBook resolves the
 * book record and title, works out the book type, has the BitmapManager open the book and picks
 * the starting page; closeBook hands back to the BitmapManager. The caller sets bmManager and
 * bookDao before openBook, and httpClientProvider before checksClient. The class also keeps the
 * current page as the default bookmark and reports the screen size and size class.
 */
package com.elnoren.reader.bookreader;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.core.HttpAsyncClient;
import com.elnoren.core.Res;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.dao.BookmarkMgrEx;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.util.EpubParser;

import java.io.File;
import java.util.HashMap;

/**
 * The book being read: what the intent names (extras "bookInfo" (a Book), "ssid", "title",
 * "readtype" (0 local, 1 online with "resdata"), "page_type"/"page_no", "extra_user_name",
 * "extra_cloud_svr"), its type, pages and bookmarks, the current page and the screen.
 * Book types are those of Book (1 EPUB, 0 PDZ, 3 PDG); a PDF is read by MuPDF and typed 100.
 */
public class BookReaderInfo {

    public static final int BOOK_TYPE_MUPDF = 100;

    /**
     * Static, so the parser set by the latest constructor is shared with EpubBookZoom and other
     * reader code.
     */
    public static EpubParser epubParser;
    public static MuPDFCore mupdfCore;

    public Activity mActivity;
    public BitmapManager bmManager;
    public IBookDao bookDao;
    public String uniqueId;
    public HttpAsyncClientProvider httpClientProvider;
    public File homeFolder;
    public String workSpace;

    public String ssId;
    public String mBookTitle;
    public String mBookPath;
    /**
     * -1 until openBook finds a type.
     */
    public int mBookType = -1;
    public int mReadType;
    public PathResponse resData;
    /** Pages of each page type. */
    public HashMap<Integer, Integer> pageInfo = new HashMap<Integer, Integer>();
    /**
     * The first text page: 1 unless an online response gives a later one.
     */
    public int startPage = 1;
    public int mTotalPage;
    /** EPUB parse state: 0 paused, 2 header parsed, 1 all parsed. */
    public int mEpubPageStatus;

    public boolean extraRead;
    public String extraUserName;
    public String extraCloudSvr;

    /**
     * (6, 1), the first text page, until openBook chooses the starting page.
     */
    public PageInfo mCurPage = new PageInfo(6, 1);
    /**
     * Set only at the end of a successful openBook, so setDefaultBookmark does nothing after a
     * failed open and can't overwrite the saved place.
     */
    private boolean opened;
    public PageInfo mLastLoadedPage;
    public BookmarkMgrEx bookmarkMgr;
    public BookReaderConfig mBookReaderConfig;
    public ScreenParam mScreenParam;
    public int mScreenWidth;
    public int mScreenHeight;

    public BookReaderInfo(Activity activity) {
        mActivity = activity;
        mBookReaderConfig = new BookReaderConfig(activity);
        bookmarkMgr = new BookmarkMgrEx(activity);
        epubParser = EpubParser.getInstance(activity);
        setScreenWidthAndHeightValue();
        mScreenParam = new ScreenParam();
    }

    public void setHomeFolder(File homeFolder) {
        this.homeFolder = homeFolder;
    }

    /**
     * Reads the book from the intent and opens it. A book that can't be found or opened shows its
     * message and gives false.
     */
    public boolean openBook() {
        Intent intent = mActivity.getIntent();
        mReadType = intent.getIntExtra("readtype", 0);
        Book book = (Book) intent.getSerializableExtra("bookInfo");
        ssId = intent.getStringExtra("ssid");
        // The intent's ssid wins over the Book's, and a missing Book is then looked up by ssid.
        if (ssId == null && book != null) {
            ssId = book.ssid;
        }
        if (book == null && ssId != null) {
            book = bookDao.get(ssId, SqliteBookDao.BOOK_INFO_MAPPER);
        }
        mBookTitle = intent.getStringExtra("title");
        if (mBookTitle == null && book != null) {
            mBookTitle = book.title;
        }
        extraUserName = intent.getStringExtra("extra_user_name");
        extraCloudSvr = intent.getStringExtra("extra_cloud_svr");
        // An external read is one with a non-empty user name.
        extraRead = extraUserName != null && extraUserName.length() > 0;
        if (mReadType == 1) {
            resData = (PathResponse) intent.getSerializableExtra("resdata");
            if (resData != null && resData.getStartPage() > 0) {
                startPage = resData.getStartPage();
            }
        }

        mBookPath = book == null ? null : book.bookPath;
        if (mReadType == 1 && resData != null && book != null) {
            // An online book has no file: its pages come from the path server's response.
            mBookType = book.bookType;
        } else if (mBookPath == null || !new File(mBookPath).isFile()) {
            // A local book needs an existing file; with no Book record there is no path either, so
            // this case covers an unknown book as well.
            return fail("book_not_found");
        } else {
            String name = mBookPath.toLowerCase();
            int dot = name.lastIndexOf('.');
            // The type comes from the lowercased extension: "/books/a.EPUB" is looked up as
            // ".epub", and a name without a dot gives -1.
            mBookType = dot < 0 ? -1 : Book.getBookType(name.substring(dot));
            if (mBookType == Book.Book_Type_Pdf) {
                mBookType = BOOK_TYPE_MUPDF;
            }
        }
        if (!bmManager.openBook(this)) {
            return fail("book_open_failed");
        }
        if (!isEpubBook()) {
            // Once BitmapManager has opened the book, a non-EPUB book takes its text page count
            // from pageInfo's type 6 entry, or 0 if that entry is absent.
            mTotalPage = pageInfo.containsKey(6) ? pageInfo.get(6) : 0;
        }

        // Reading starts where it was left: the default bookmark, else the page asked for, else
        // the book's start page.
        Object[] mark = ssId == null ? null : bookmarkMgr.getDefaultBookmark(ssId);
        int pageType = intent.getIntExtra("page_type", 0);
        int pageNo = intent.getIntExtra("page_no", 0);
        if (mark != null) {
            // The bookmark array holds the page type, the page number and a record string; a
            // non-empty record is attached as the page's BookPagesInfo.
            mCurPage = new PageInfo((Integer) mark[0], (Integer) mark[1]);
            String record = (String) mark[2];
            if (record != null && record.length() > 0) {
                mCurPage.bookPagesInfo = new BookPagesInfo(record);
            }
        } else if (pageType > 0 && pageNo > 0) {
            mCurPage = new PageInfo(pageType, pageNo);
        } else {
            // book is non-null here, because a missing book failed above; the later of the
            // response's start page and the book's is used.
            mCurPage = new PageInfo(6, Math.max(startPage, book.startPage));
        }
        // For non-EPUB books, a page whose type has no count, or that lies beyond it, falls back
        // to (6, startPage). For example, a bookmark at text page 500 of a 300-page book restarts
        // at startPage.
        if (!isEpubBook() && !(pageInfo.containsKey(mCurPage.pageType) && mCurPage.pageNo <= pageInfo.get(mCurPage.pageType))) {
            mCurPage = new PageInfo(6, startPage);
        }
        opened = true;
        return true;
    }

    private boolean fail(String message) {
        Toast.makeText(mActivity, Res.getResourceId(mActivity, "string", message), Toast.LENGTH_LONG).show();
        return false;
    }

    public void closeBook() {
        bmManager.closeBook();
    }

    public boolean isEpubBook() {
        return mBookType == Book.Book_Type_Epub;
    }

    /** Books whose pages carry text that notes can mark (a PDF read by MuPDF). */
    public boolean isTextPdf() {
        return mBookType == 51 || mBookType == 2 || mBookType == BOOK_TYPE_MUPDF;
    }

    public boolean hasBookmark(PageInfo pi) {
        // False without a page or an ssid, so a book without an ssid never shows a bookmark.
        return pi != null && ssId != null && bookmarkMgr.hasBookmark(ssId, pi.pageType, pi.pageNo);
    }

    public boolean deleteBookmark(PageInfo pi) {
        return bookmarkMgr.deleteBookMarkInPage(ssId, pi.pageType, pi.pageNo);
    }

    public void addBookmark(String title, PageInfo pi) {
        bookmarkMgr.insertNewBookmark(ssId, title, pi.pageType, pi.pageNo, firstWordRecord(pi), "");
    }

    /** Keeps the current page as the book's default bookmark and returns it. */
    public PageInfo setDefaultBookmark() {
        PageInfo pi = mCurPage;
        if (pi == null || ssId == null || !opened) {
            return null;
        }
        bookmarkMgr.setDefaultBookmark(ssId, pi.pageType, pi.pageNo, 0, "", firstWordRecord(pi));
        return pi;
    }

    /**
     * Uses the first-word record of the rendered page's text if there is one, then the record the
     * page was opened with, and otherwise an empty string.
     */
    private String firstWordRecord(PageInfo pi) {
        if (pi.mBookPageInfo != null && pi.mBookPageInfo.mPageOutData != null
                && pi.mBookPageInfo.mPageOutData.pageWordsInfo != null) {
            return pi.mBookPageInfo.mPageOutData.pageWordsInfo.getFirstWordRecord();
        }
        return pi.bookPagesInfo != null ? pi.bookPagesInfo.getRecord() : "";
    }

    public void setScreenWidthAndHeightValue() {
        DisplayMetrics dm = DisplayUtil.getDisplayMetrics(mActivity);
        // These values change only when this method is called again.
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    /** The HTTP client, once connected (bridged again if it was let go); not on the main thread. */
    public HttpAsyncClient checksClient() {
        // The provider bridges only when it is not ready, and the wait blocks the calling thread
        // until it is.
        if (!httpClientProvider.isReady()) {
            httpClientProvider.bridge(mActivity);
            httpClientProvider.awaitForReady();
        }
        // The provider itself is returned as the client.
        return httpClientProvider;
    }

    /** The size class of the screen: 0 a small one (a phone), 1 a large one. */
    public class ScreenParam {
        public int getScreenStyle() {
            DisplayMetrics dm = DisplayUtil.getDisplayMetrics(mActivity);
            // The diagonal in inches is pixels over dpi. For example, 1080x1920 at 440 dpi is
            // about 5.0 inches, giving 0, and 1600x2560 at 240 dpi is about 12.6 inches, giving 1.
            double inches = Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
            return inches < 6.5 ? 0 : 1;
        }
    }
}
