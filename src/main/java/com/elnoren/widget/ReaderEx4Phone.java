/*
 * Runs the book reading screen. It builds a BitmapManager, a BookPageLoader and a BookReaderInfo
 * that hold the open book, the current page and the saved reader settings, then opens the book and
 * hands touches to the active page-turn mode. Toolbar and popup callbacks arrive through
 * onClickButton and the other ReaderListener methods; each saves the new setting in
 * mBookReaderInfo.mBookReaderConfig and then reapplies it to the view. For EPUB books, parser
 * status changes are posted to the main thread, where they pause or resume the loader and
 * reposition the current page. The system screen-off timeout is overridden while reading and
 * restored on pause.
 */
package com.elnoren.widget;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.elnoren.core.Res;
import com.elnoren.core.annotation.InjectView;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.core.util.ScreenBrightnessTool;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.util.ViewUtil;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IRecentBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.reader.EpubBookZoom;
import com.elnoren.reader.ReaderImageActivity;
import com.elnoren.reader.bookreader.BookPageInfo;
import com.elnoren.reader.bookreader.BookPageLoader;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.CurlPage;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.HorSlidePage;
import com.elnoren.reader.bookreader.PageShowMode;
import com.elnoren.reader.bookreader.ReaderListener;
import com.elnoren.reader.bookreader.VerSlidePage;
import com.elnoren.reader.document.BitmapData;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.MultimediaPage;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.note.TagEditorPdf;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.view.BookView;
import com.elnoren.util.EpubParser;
import com.elnoren.util.StatWrapper;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;
import java.util.Date;
import java.util.List;

import roboguice.activity.RoboActivity;

public class ReaderEx4Phone extends RoboActivity implements ReaderListener {

    public final static String KEY_DELETE = "deleteAfterRead";
    public static final String TAG = ReaderEx4Phone.class.getSimpleName();
    /**
     * Created in initMember and shared by the page loader, mBookReaderInfo and the PDF note view,
     * so all of them see the same page position; goToPage and onEpubParseStatusChanged move that
     * position directly.
     */
    private BitmapManager bmManager;
    /**
     * Injected before onCreate runs; initMember hands it to the loader and to mBookReaderInfo, and
     * onPause uses it to store the last page and the page count.
     */
    @Inject
    private IBookDao bookDao;
    /**
     * Set only when the EPUB bookmark popup is opened and null until then, which is why
     * clickBookMark checks it before refreshing the list.
     */
    private BookmarkAdapterEx bookmarkAdapter;
    @InjectView("reader_view")
    public BookView mBookView;
    /**
     * Replaced each time the EPUB settings popup is opened; the zoom paths call initZoomBtnEnable
     * on whichever instance is current.
     */
    private ReadSettingsPopupWindow readSettingsPopupWindow;
    /**
     * Injected default folder, which initMember replaces when the launching intent carries a
     * non-empty homeFolder extra.
     */
    @Inject
    @Named("homeFolder")
    private File homeFolder;
    private EpubBookZoom mEpubBookZoom;
    @InjectView("read_tool_bar_top")
    public ReaderTopBar mReaderTopBar;
    @InjectView("read_tool_bar_bottom")
    public ReaderBottomBar mReaderBottomBar;
    /**
     * Created while the activity is constructed, so it posts to the main thread; parser callbacks,
     * hint toasts and the delayed zoom-button reset all go through it.
     */
    private Handler handler = new Handler();
    /**
     * Kept and reused so that a new hint replaces the text of the toast already showing instead of
     * queuing another one.
     */
    private Toast mToast;
    @InjectView("read_background")
    public RelativeLayout readExLayout;
    private TrianglePopWindow trianglePopWindow;
    /**
     * Loads page content for mBookView; it is paused and resumed around EPUB reparsing and
     * zooming, and stopped in onDestroy.
     */
    private BookPageLoader mBookPageLoader;
    @Inject
    private HttpAsyncClientProvider httpClientProvider;

    /**
     * Replaced with a new CurlPage, HorSlidePage or VerSlidePage on every updatePageMode call, so
     * a reference taken earlier stops being the one mBookView draws with.
     */
    private PageShowMode mPageShowMode;
    /**
     * Starts true because the bars are visible on open; any ACTION_DOWN on the page clears it, and
     * viewToolBar flips it.
     */
    private boolean mIsShowToolBar = true;
    /**
     * Built in initNoteManager, which runs before openBook: updatePageMode attaches it as the note
     * listener, and openBook starts its note parsers and cloud calls.
     */
    private ReadNoteManager mReadNoteManager;
    @InjectView("pdf_note_view")
    public PdfNoteView mPdfNoteView;
    /**
     * These note views are linked to each other and to mReadNoteManager in initNoteManager, which
     * dereferences each of them without a null check.
     */
    public NoteContainer mNoteContainer;
    public NotePopViewContainer mNotePopViewContainer;
    public TagEditorPdf mTagEditorPdf;
    public NoteView mNoteView;
    public NotePanel bottomNotePanel;
    @InjectView("loading_img")
    public CircleProgressBar mWaittingBar;

    /**
     * Central state for the open book: the current and last page, page count, start page, EPUB
     * parse status and saved config. It is created in initBookReaderInfo and read by most methods
     * here.
     */
    private BookReaderInfo mBookReaderInfo;
    /**
     * Its catalog data is built from the parser callback when the status becomes 3, and any
     * catalog popup it shows is dismissed on each page change.
     */
    private BookCatalogManager mBookCatalog;

    // 手动改变屏幕关闭方式时，会改变当前（全局）屏幕关闭方式，所以在退出时要恢复原来的。
    private int oldScreenTimeout = -1;
    /**
     * Used to read the original screen-off timeout in initMember and to write new values in
     * updateScreenCloseMode; oldScreenTimeout stays -1 if the read fails, and then no restore is
     * written.
     */
    private ContentResolver mContentResolver;

    @Inject
    private IShelfDao shelfDao;
    @Inject
    private IRecentBookDao recentBookDao;
    /**
     * Passed to both bmManager and mBookReaderInfo in initMember.
     */
    @Inject @Named("uniqueId")
    private String uniqueId;

    /**
     * ReaderListener callback that closes the reader; onDestroy then stops loading and closes the
     * book.
     */
    @Override
    public void back() {
        this.finish();
    }

    /**
     * Applies a lightness seek bar value only when it differs from the saved alpha, previewing it
     * first and then saving it, so repeated events with the same value do nothing.
     */
    public void changeLightnessValue(int lightness) {
        if (lightness != mBookReaderInfo.mBookReaderConfig.getAlpha()) {
            updateLightness(lightness);
            mBookReaderInfo.mBookReaderConfig.saveAlpha(lightness);
        }
    }

    /**
     * Saves first because updatePageMode reads the mode back from the config; that method can
     * still override the choice, turning 2 into 0 for EPUB and following the orientation for other
     * books.
     */
    public void changePageMode(int pageMode) {
        if (pageMode != mBookReaderInfo.mBookReaderConfig.getPageMode()) {
            mBookReaderInfo.mBookReaderConfig.savePageMode(pageMode);
            updatePageMode();
        }
    }

    /**
     * The steps run in this order so the colours and bars switch before the loader reloads pages
     * under the new mode. Notes are reloaded only for non-EPUB books, and postInvalidate then
     * redraws the view.
     */
    public void changeReadMode(int readMode) {
        if (mBookReaderInfo.mBookReaderConfig.getReadMode() == readMode) {
            return;
        }
        mBookReaderInfo.mBookReaderConfig.saveReadMode(readMode);
        initReadMode(readMode);
        mReaderTopBar.changeReadMode();
        mReaderBottomBar.changeReadMode();
        mBookPageLoader.changeReadMode();
        mBookPageLoader.reLoadData();
        mPageShowMode.reloadBookPageInfos();
        if (!mBookReaderInfo.isEpubBook()) {
            initPageInfoForNote();
        }
        mBookView.postInvalidate();
    }

    public void changeScreenCloseMode(int scMode) {
        if (scMode != mBookReaderInfo.mBookReaderConfig.getScreenCloseMode()) {
            updateScreenCloseMode(scMode);
            mBookReaderInfo.mBookReaderConfig.saveScreenCloseMode(scMode);
        }
    }

    /**
     * Counts a tap only inside the middle half of the screen on both axes, using strict bounds and
     * integer division; on a 1080 by 1920 screen x must lie between 270 and 810 and y between 480
     * and 1440.
     */
    private boolean checkShowToolBar(float x, float y) {
        boolean isDealTouch = false;
        if (x > mBookReaderInfo.mScreenWidth / 4 && x < mBookReaderInfo.mScreenWidth * 3 / 4
                && y > mBookReaderInfo.mScreenHeight / 4 && y < mBookReaderInfo.mScreenHeight * 3 / 4) {
            viewToolBar();
            isDealTouch = true;
        }

        return isDealTouch;
    }

    /**
     * Toggles the bookmark on the current page: an existing one is deleted, otherwise one is added
     * with today's date as a yyyy-MM-dd string. Does nothing when there is no current page.
     */
    public void clickBookMark() {
        PageInfo pi = mBookReaderInfo.mCurPage;
        if (pi != null) {
            boolean isBookMark = mBookReaderInfo.hasBookmark(pi);
            if (isBookMark) {
                if (mBookReaderInfo.deleteBookmark(pi)) {
                }
            } else {
                String time = DateFormat.format("yyyy-MM-dd", new Date()).toString();
                mBookReaderInfo.addBookmark(time, pi);
            }
            if (bookmarkAdapter != null) {
                bookmarkAdapter.refresh();
            }
            mReaderTopBar.setBookmarkBtnImage();
        }
    }

    /**
     * Type 0 applies the visibility to both bars, 1 to the top bar only and 2 to the bottom bar
     * only; a negative visibility only refreshes the bookmark icon and the page number. Only
     * VISIBLE sets mIsShowToolBar, so hiding through here leaves the flag as it was.
     */
    @Override
    public void updateToolsBar(int visibility, int type) {
        if (visibility == View.VISIBLE) {
            mIsShowToolBar = true;
        }
        mReaderTopBar.setBookmarkBtnImage();
        mReaderBottomBar.updatePageNo();
        if (visibility > -1) {
            if (type == 0 || type == 1) {
                mReaderTopBar.setVisibility(visibility);
            }
            if (type == 0 || type == 2) {
                mReaderBottomBar.setVisibility(visibility);
            }
        }
    }

    /**
     * A tap in the page number area opens the go-to-page dialog. Otherwise the multimedia item
     * under the point is checked: type 2 follows an internal link and type 1 opens the image
     * viewer. Any other item type is reported as handled without action, and false lets the tap
     * fall through to the toolbar check.
     */
    public boolean dealEpubClick(float x, float y) {
        boolean isDealTouchEvent = false;
        if (mBookReaderInfo.mCurPage.mBookPageInfo != null) {
            if (mBookReaderInfo.mCurPage.mBookPageInfo.isPointInPageNoRect(x, y)) {
                GotoPageDlg d = new GotoPageDlg(this);
                d.showDialog();
                isDealTouchEvent = true;
            } else {
                final MultimediaPage mediaPage = mBookReaderInfo.mCurPage.mBookPageInfo.mPageOutData
                        .clickOnMultimediaPage((int) x, (int) y);
                if (mediaPage != null) {
                    if (mediaPage.getType() == 2) {
                        isDealTouchEvent = goToInterPage(mediaPage.getFilePath());
                    } else {
                        if (mediaPage.getType() == 1) {
                            showInterImage(mediaPage.getFilePath());
                        }
                        isDealTouchEvent = true;
                    }
                }
            }
        }
        return isDealTouchEvent;
    }

    @Override
    public BookReaderInfo getBookReaderInfo() {
        return mBookReaderInfo;
    }

    /**
     * Returns false for a null or blank path, or when bmManager.gotoInterPage returns null. Once
     * the EPUB is fully parsed (status 1) it jumps to the page number bmManager now reports;
     * before that it reloads page 1 with a forced update.
     */
    public boolean goToInterPage(String filePath) {
        boolean isSuc = false;

        if (filePath == null || "".equals(filePath.trim())) {
            return isSuc;
        }
        BookPagesInfo bpi = bmManager.gotoInterPage(filePath);
        if (bpi != null) {
            if (mBookReaderInfo.mEpubPageStatus == 1) {
                int pageNo = bmManager.getCurrentPageNum();
                this.goToPage(new PageInfo(6, pageNo), false);
            } else {
                PageInfo pi = new PageInfo(6, 1);
                this.goToPage(pi, true);
            }
            isSuc = true;
        }
        return isSuc;
    }

    @Override
    public void goToPage(PageInfo pageInfo) {
        goToPage(pageInfo, false);
    }

    /**
     * When the page info carries a position record, bmManager moves to it and the page number is
     * taken from bmManager, replacing any number given. The loader then loads the page,
     * onPageChanged makes it current, and the show mode shows its waiting indicator and resets its
     * position.
     */
    public void goToPage(PageInfo pageInfo, boolean toUpdate) {
        if (pageInfo.bookPagesInfo != null) {
            bmManager.movePageToRecord(pageInfo.bookPagesInfo);
            pageInfo.pageNo = bmManager.getCurrentPageNum();
        }
        // 防止跳转页码超出总页码
        if (pageInfo.pageType == 6) {
            // Clamps type 6 page numbers into startPage..mTotalPage: with startPage 1 and 200
            // pages, 0 becomes 1 and 250 becomes 200.
            if (pageInfo.pageNo < mBookReaderInfo.startPage) {
                pageInfo.pageNo = mBookReaderInfo.startPage;
            } else if (pageInfo.pageNo > mBookReaderInfo.mTotalPage) {
                pageInfo.pageNo = mBookReaderInfo.mTotalPage;
            }
        }

        mBookPageLoader.goToPage(pageInfo, toUpdate);
        onPageChanged(pageInfo);

        mPageShowMode.showWaitingDialog();
        mPageShowMode.resetPagePos();
    }

    /**
     * Hides both bars and clears the flag, so the next toggle shows them again.
     */
    private void hiddenToolBar() {
        mIsShowToolBar = false;
        mReaderTopBar.hidden();
        mReaderBottomBar.hidden();
    }

    /**
     * Must run after bmManager exists and after injection has filled bookDao, uniqueId and
     * httpClientProvider, because it copies those references into the new BookReaderInfo.
     */
    private void initBookReaderInfo() {
        mBookReaderInfo = new BookReaderInfo(this);
        mBookReaderInfo.bmManager = bmManager;
        mBookReaderInfo.bookDao = bookDao;
        mBookReaderInfo.setHomeFolder(homeFolder);
        mBookReaderInfo.uniqueId = uniqueId;
        mBookReaderInfo.httpClientProvider = httpClientProvider;
    }

    private void initMember() {
        // A non-empty homeFolder extra in the launching intent overrides the injected folder.
        String folder = getIntent().getStringExtra("homeFolder");
        if (!TextUtils.isEmpty(folder)) {
            homeFolder = new File(folder);
        }

        mContentResolver = getContentResolver();
        try {
            // Remembers the current system timeout so that updateScreenCloseMode(0) can put it
            // back after the reader has changed it.
            oldScreenTimeout = Settings.System.getInt(mContentResolver, Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException snfe) {
            Log.d(TAG, "Error getting old screen timeout");
        }

        bmManager = new BitmapManager(this);
        bmManager.setUniqueId(uniqueId);
        mBookPageLoader = new BookPageLoader(this);
        mBookPageLoader.setBitmapManager(bmManager);
        mBookPageLoader.setBookDao(bookDao);
        // mBookReaderInfo is created here, after bmManager; the loader, BookCatalogManager and
        // TrianglePopWindow below all need it, so this call cannot move later.
        initBookReaderInfo();
        mBookPageLoader.setBookReaderInfo(mBookReaderInfo);

        mBookCatalog = new BookCatalogManager(this, mBookReaderInfo);
        trianglePopWindow = new TrianglePopWindow(this, mBookReaderInfo.mScreenParam.getScreenStyle());
        mEpubBookZoom = new EpubBookZoom(this);
        // Catalog data for status 3 is built in the calling thread, while onEpubParseStatusChanged
        // is posted to the main thread because it touches views.
        BookReaderInfo.epubParser.setOnParseStatusChangedListener(new EpubParser.OnParseStatusChangedListener() {

            @Override
            public void onParseStatusChanged(final int oldStatus, final int status) {
                // 解析目录
                if (status == 3) {
                    mBookCatalog.initMuluData();
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        onEpubParseStatusChanged(oldStatus, status);
                    }
                });
            }
        });
    }

    /**
     * Links the note views to each other and to mReadNoteManager in both directions and gives the
     * PDF note view bmManager; mBookCatalog must already exist, so this runs after initMember.
     */
    private void initNoteManager() {
        mReadNoteManager = new ReadNoteManager(mNoteView);
        mReadNoteManager.setNoteContainer(mNoteContainer);
        mReadNoteManager.setNotePopViewContainer(mNotePopViewContainer);
        mReadNoteManager.setPdfNoteView(mPdfNoteView);
        mReadNoteManager.setBottomNotePanel(bottomNotePanel);
        mNoteContainer.setmNoteView(mNoteView);
        mNotePopViewContainer.setmNoteView(mNoteView);
        mNoteView.setNoteContainer(mNoteContainer);
        mNoteView.setNotePopViewContainer(mNotePopViewContainer);
        mTagEditorPdf.setPdfNoteView(mPdfNoteView);
        mPdfNoteView.setBitmapManager(bmManager);
        mPdfNoteView.setTagEditor(mTagEditorPdf);
        mPdfNoteView.setNotePopViewContainer(mNotePopViewContainer);
        mBookCatalog.setReadNoteManager(mReadNoteManager);
    }

    /**
     * Sets colours for read mode 0 (black foreground, white day colour) or mode 1 (grey
     * foreground, black day colour, darker page back face); any other value keeps defaults equal
     * to mode 0 except a pure white night colour. The EPUB parser takes its channels in blue,
     * green, red order. EPUB pages use dayColor as the background and nightColor for blank pages,
     * and other books the reverse, so in mode 1 a non-EPUB book gets background 0xff191919 and
     * black blank pages.
     */
    public void initReadMode(int readMode) {
        mBookReaderInfo.mBookReaderConfig.saveReadMode(readMode);
        int normalColor = Color.BLACK;
        int nightColor = Color.WHITE;
        int dayColor = Color.WHITE;
        float pageBackFaceAlpha = 0.2f;
        if (readMode == 0) {
            normalColor = Color.BLACK;
            nightColor = 0xfff7f7f7;
            dayColor = Color.WHITE;
            pageBackFaceAlpha = 0.2f;
        } else if (readMode == 1) {
            normalColor = 0xff575757;
            nightColor = 0xff191919;
            dayColor = Color.BLACK;
            pageBackFaceAlpha = 0.8f;
        }

        if (mBookReaderInfo.isEpubBook()) {
            BookReaderInfo.epubParser.setForegroundColor(Color.blue(normalColor), Color.green(normalColor),
                    Color.red(normalColor));
            BookReaderInfo.epubParser.setBackgroundColor(Color.blue(dayColor), Color.green(dayColor),
                    Color.red(dayColor));
            mPageShowMode.setPageBackFaceAlpha(pageBackFaceAlpha);
            mPageShowMode.setBgColor(dayColor);
            mPageShowMode.setBlankPageColor(nightColor);
        } else {
            mPageShowMode.setBgColor(nightColor);
            mPageShowMode.setBlankPageColor(dayColor);
        }
        bmManager.setReadMode(readMode);
        mPdfNoteView.setReadMode(readMode);
    }

    /**
     * Fills both bars and applies the saved brightness; it runs at the end of openBook, once the
     * page state is known.
     */
    private void initViewData() {
        mReaderTopBar.initData();
        mReaderBottomBar.initData();
        updateLightness(mBookReaderInfo.mBookReaderConfig.getAlpha());
    }

    /**
     * Needs mBookReaderInfo's screen size and the loader, so it runs after initMember. Above API
     * 10 the book view is switched to a software layer.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void injectViews() {
        ViewUtil.injectViews(this);
        if (Build.VERSION.SDK_INT > 10) {
            mBookView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mBookView.setScreenSize(mBookReaderInfo.mScreenWidth, mBookReaderInfo.mScreenHeight);
        mBookView.setBookPageLoader(mBookPageLoader);
    }

    /**
     * progress carries the chosen value for the mode and seek bar buttons; for
     * ReadProgresseSeekBar, view is the seek bar itself. Buttons not listed are ignored.
     */
    @Override
    public void onClickButton(EnumReaderButton readerButton, View view, int progress) {
        Log.d(TAG, "onClickButton:" + readerButton.name() + ";value:" + progress);
        switch (readerButton) {
        case EpubCatalog:
            mBookCatalog.showEpubCatalogView(view);
            break;
        case Catalog:
            mBookCatalog.showCatalogView();
            break;
        case EpubBookMark:
            showEpubBookmarks(view);
            break;
        case EpubSetting:
            showReadSettingsView(view);
            break;

        case Lightness:
            showLightnessPopupWindow();
            break;
        case Setting:
            showReadPdfSettingPopupWindow();
            break;
        case ReadProgresse:
            showReadProgressPopupWindow();
            break;
        case BookMark:
            clickBookMark();
            break;
        case Note:
            showBottomNoteView();
            break;
        case PageNum:
            GotoPageDlg d = new GotoPageDlg(this);
            d.showDialog();
            break;

        case EpubZoom:
            zoomEpub(progress);
            break;
        case ScreenCloseMode:
            changeScreenCloseMode(progress);
            break;
        case PageMode:
            changePageMode(progress);
            break;
        case ReadMode:
            changeReadMode(progress);
            break;
        case LightnessSeekBar:
            changeLightnessValue(progress);
            break;
        case Orientation:
            changeOrientation();
            break;

        case ReadProgresseSeekBar:
            readProgressChanged((SeekBar) view, progress);
            break;
        case NoteColor:

            mReadNoteManager.onNoteColorChange(progress);
            break;
        case NoteLineSize:

            mReadNoteManager.onNoteLineSizeChange(progress);
            break;
        }
    }

    /**
     * The screen size is recomputed and the page mode rebuilt, because updatePageMode picks the
     * mode from the orientation for non-EPUB books; orientationChanged is then called on the newly
     * built mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mBookReaderInfo.setScreenWidthAndHeightValue();
        mBookView.setScreenSize(mBookReaderInfo.mScreenWidth, mBookReaderInfo.mScreenHeight);
        updatePageMode();
        mPageShowMode.orientationChanged();
        if (!mBookReaderInfo.isEpubBook()) {
            initPageInfoForNote();
        }
    }

    /**
     * Order matters: initMember creates the shared objects, injectViews needs their screen size,
     * initNoteManager links the note views before openBook uses mReadNoteManager, and the touch
     * listener is added last, once mPageShowMode exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Res.getResourceId(this, "layout", "readerex_phone"));
        httpClientProvider.bridge(this);

        initMember();
        // 反射初始化view
        injectViews();
        initNoteManager();
        // 加载书
        openBook();
        initListener();
    }

    /**
     * Every touch on the book view goes to the current show mode, and its result is returned.
     * ACTION_DOWN first hides a visible toolbar and returns the PDF note view from mode 1 to mode
     * 0.
     */
    public void initListener(){
        mBookView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mIsShowToolBar) {
                        hiddenToolBar();
                    }
                    // 添加PDF笔记输入框关闭前的快捷触摸操作
                    if (mPdfNoteView != null) {
                        if (mPdfNoteView.getMode() == 1) {
                            mPdfNoteView.setMode(0);
                        }
                    }
                }
                return mPageShowMode.doTouchEvent(event);
            }
        });
    }

    /**
     * Runs in a fixed order: loading stops, user data is synced, the book is closed, and only then
     * is the HTTP client destroyed.
     */
    @Override
    protected void onDestroy() {
        mBookPageLoader.stopLoad();
        // Changed notes and bookmarks go up to the cloud on closing.
        mReadNoteManager.cloudUserData(2);
        mBookReaderInfo.closeBook();
        // 销毁httpclient
        httpClientProvider.destroy();
        super.onDestroy();
    }

    /**
     * Reacts to EPUB parse status. Status 0 pauses loading and hides the catalog button, status 3
     * shows the button, and the middle branch (a change to 1, or 0 followed by 2) resumes loading
     * and repositions the page. An unchanged status 5 is not logged.
     */
    public void onEpubParseStatusChanged(int oldStatus, int newstatus) {
        if(oldStatus != 5 || newstatus != 5){
            Log.d(TAG, "onEpubParseStatusChanged:oldStatus:" + oldStatus + ";newstatus:" + newstatus);
        }
        if (newstatus == 0) {

            mBookReaderInfo.mEpubPageStatus = 0;
            mReaderTopBar.hiddenEpubCategory();
            mReaderBottomBar.updateSeekBar();
            mBookPageLoader.pauseLoad();
        } else if (oldStatus == 0 && newstatus == 2
                || newstatus == 1) {
            // && binds tighter than ||, so this branch runs for any change to 1 but for a change
            // to 2 only when the old status was 0.
            mBookPageLoader.resumeLoad();

            // Status 1 means the page count is final. A pending font zoom reloads the page
            // bmManager now reports, clears the zoom state, re-enables the zoom buttons and skips
            // the repositioning below.
            if (newstatus == 1) {// 全部加载成功
                mBookReaderInfo.mTotalPage = bmManager.getAllPageNum();
                mBookReaderInfo.mEpubPageStatus = 1;

                if (mEpubBookZoom.mZoomFontState != 0) {
                    int pageNo = bmManager.getCurrentPageNum();
                    PageInfo pageInfo = new PageInfo(6, pageNo);
                    // 加载当前页
                    updateCurPage(pageInfo);
                    mEpubBookZoom.mZoomFontState = 0;
                    readSettingsPopupWindow.initZoomBtnEnable();
                    return;
                }
            } else {// 加载头部成功
                // Only the head has been parsed at this point; a pending zoom reloads page 1
                // instead.
                mBookReaderInfo.mEpubPageStatus = 2;
                if (mEpubBookZoom.mZoomFontState != 0) {

                    // 加载当前页
                    updateCurPage(new PageInfo(6, 1));
                    mEpubBookZoom.mZoomFontState = 0;

                    readSettingsPopupWindow.initZoomBtnEnable();
                    return;
                }
            }

            // Repositions to the saved word record, or failing that to the first word of the page
            // the loader holds; the loader is paused during the move if it was running.
            BookPagesInfo bpi = mBookReaderInfo.mCurPage.bookPagesInfo;

            // 没有记录时取当前页首字位置
            if(bpi == null){
                BookPageInfo bpInfo = mBookPageLoader.getCurPage();
                if(bpInfo != null && bpInfo.mPageOutData.pageWordsInfo != null){
                    bpi = new BookPagesInfo(bpInfo.mPageOutData.pageWordsInfo.getFirstWordRecord());
                }
            }

            Log.d(TAG, "onEpubParseStatusChanged:bpi:" + bpi);
            if (bpi != null) {
                if (mBookPageLoader.isStartLoad()) {
                    mBookPageLoader.pauseLoad();
                }
                int pageNo = bmManager.movePageToRecord(bpi);
                // movePageToRecord results below 1 are raised to 1.
                if (pageNo < 1) {
                    pageNo = 1;
                }

                // 只解析了头部时页码不是最终值，使用固定页码
                if (mBookReaderInfo.mEpubPageStatus == 2) {
                    pageNo = 1000;
                }

                mBookPageLoader.resumeLoad();
                mBookReaderInfo.mCurPage.pageNo = pageNo;
            } else {
                // Without any record, the page number comes straight from bmManager.
                mBookReaderInfo.mCurPage.pageNo = bmManager.getCurrentPageNum();
            }
            updateCurPage(mBookReaderInfo.mCurPage);
        } else if (newstatus == 3) {

            mReaderTopBar.showEpubCategory();
        }
    }

    /**
     * While the show mode is loading, the spinner is shown and the note container hidden; when
     * loading ends, the spinner is hidden.
     */
    @Override
    public void onLoadStatusChanged() {
        if (mPageShowMode.isLoading) {
            mWaittingBar.setVisibility(View.VISIBLE);
            mNoteContainer.setVisibility(View.GONE);
        } else {
            mWaittingBar.setVisibility(View.GONE);
        }
    }

    private void initPageInfoForNote() {
		if (!mBookReaderInfo.isEpubBook()) {
			mReadNoteManager.initCurPageNote();
		}
    }


    /**
     * Records the previous page as mLastLoadedPage only if it had loaded content, so a page that
     * never loaded does not replace it here. The zoom record is kept while a zoom is pending
     * (state not 0) and cleared otherwise.
     */
    @Override
    public void onPageChanged(PageInfo pageInfo) {
        if (mEpubBookZoom.mZoomFontState == 0) {
            mEpubBookZoom.clearZoomBookpi();
        }
        // 将当前的mCurPage赋值到mLastLoadedPage
        if (mBookReaderInfo.mCurPage.mBookPageInfo != null) {
            mBookReaderInfo.mLastLoadedPage = mBookReaderInfo.mCurPage;
        }
        mBookReaderInfo.mCurPage = pageInfo;

        mReaderBottomBar.updatePageNo();

        mReaderTopBar.setBookmarkBtnImage();

        if (mBookCatalog != null) {
            mBookCatalog.dismissPopupWindow();
        }
    }

    /**
     * All work sits in one catch, so an exception skips the remaining steps but is not rethrown.
     * It undoes onResume's timeout change and receiver registration. When a default bookmark page
     * comes back and the intent has extras, the book is added to recent reads only if it has an
     * ssId and is on the shelf, and its stored start page and page count are updated.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            StatWrapper.onPause(this);
            restoreScreenTimeout();
            unregisterReceiver(mReadNoteManager.rnfReceiver);

            PageInfo pi = mBookReaderInfo.setDefaultBookmark();
            if (pi != null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    // 当图书不存在时不添加到最近阅读列表中
                    if (!StringUtil.isEmpty(mBookReaderInfo.ssId) && shelfDao.isExist(mBookReaderInfo.ssId)) {
                        setRecentRead(pi);
                    }
                    Book book = bookDao.get(mBookReaderInfo.ssId, SqliteBookDao.BOOK_INFO_MAPPER);
                    if (book != null) {
                        book.startPage = pi.pageNo;
                        book.pageNum = mBookReaderInfo.mTotalPage;
                        bookDao.update(book);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each resume sets close mode 1 (a five-minute timeout) and registers the cloud notification
     * receiver that onPause unregisters, keeping the two paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateScreenCloseMode(1);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CLOUD_NOTIFY");
        registerReceiver(mReadNoteManager.rnfReceiver, filter);
    }

    /**
     * The PDF note view gets the tap first. An EPUB click is tried only when no page is loading,
     * and an unhandled tap toggles the toolbar if it lies in the centre of the screen.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mPdfNoteView != null && mPdfNoteView.onSingleTapConfirmed(e)) {
            return true;
        }

        boolean isDealTouch = false;

        float x = e.getX();
        float y = e.getY();

        if (!mPageShowMode.isLoading && mBookReaderInfo.isEpubBook() && !isLoadingPage(false)) {
            isDealTouch = dealEpubClick(x, y);
        }

        if (!isDealTouch) {
            isDealTouch = checkShowToolBar(x, y);
        }
        return isDealTouch;
    }

    /**
     * A failed open finishes the activity. The page mode is set before the page size. EPUB books
     * take their page count from the parser's open call, while other books load the current page
     * now, start their note parsers and download the catalog. The saved orientation is requested
     * only when it differs from the current one.
     */
    private void openBook() {
        if (!mBookReaderInfo.openBook()) {
            this.finish();
        } else {
            mNoteView.setPageInfo(mBookReaderInfo.pageInfo, mBookReaderInfo.startPage);
            mNotePopViewContainer.setPageInfo(mBookReaderInfo.pageInfo, mBookReaderInfo.startPage);
            updatePageMode();
            mBookPageLoader.setPageSize(mBookReaderInfo.mScreenWidth, mBookReaderInfo.mScreenHeight);

            if (mBookReaderInfo.isEpubBook()) {
                mBookReaderInfo.mTotalPage = BookReaderInfo.epubParser.openBookNew(bmManager.getFilePath());
            }

            if (!mBookReaderInfo.isEpubBook()) {
                mBookPageLoader.goToPage(mBookReaderInfo.mCurPage, false);
                if (mBookReaderInfo.isTextPdf()) {
                    mReadNoteManager.initPdfNoteXmlParser();
                }
                // 初始化文字笔记
                mReadNoteManager.initNoteXmlParser();

                mBookCatalog.downloadCat();
            }
            // The cloud's newer notes and bookmarks, and the share state, are asked for on opening.
            mReadNoteManager.cloudUserData(1);
            mReadNoteManager.cloudUserData(7);

            int orientation = mBookReaderInfo.mBookReaderConfig.getOrientation();
            if (orientation != getRequestedOrientation()) {
                setRequestedOrientation(orientation);
            }

            initViewData();
        }
    }

    /**
     * Mode 0 turns off keep-screen-on and writes back the timeout saved in initMember.
     */
    public void restoreScreenTimeout() {
        updateScreenCloseMode(0);
    }

    /**
     * The extra stored as extInfo depends on fromType: 2 uses extInfo, 1 uses bookProtocal, and
     * anything else gives an empty string. EPUB books also get their page count updated.
     */
    private void setRecentRead(PageInfo pi) {
        if (mBookReaderInfo.ssId == null) {
            Log.d(TAG, "ssId is null! function return!");
            return;
        }

        Intent intent = this.getIntent();

        int fromType = intent.getIntExtra("fromType", 0);
        String extInfo = "";
        if (fromType == 2) {
            extInfo = intent.getStringExtra("extInfo");
        } else if (fromType == 1) {
            extInfo = intent.getStringExtra("bookProtocal");
        }
        Book book = new Book();
        book.ssid = mBookReaderInfo.ssId;
        book.pageType = pi.pageType;
        book.pageNo = pi.pageNo;
        book.startPage = mBookReaderInfo.startPage;
        book.fromType = fromType;
        book.extInfo = extInfo;
        recentBookDao.insertOrUpdate(book);
        if (mBookReaderInfo.isEpubBook()) {
            recentBookDao.updatePageNum(mBookReaderInfo.ssId, mBookReaderInfo.mTotalPage);
        }
    }

    /**
     * Does nothing without an ssId. A new adapter is built on each open and kept in
     * bookmarkAdapter, so clickBookMark can refresh the list while the popup shows.
     */
    private void showEpubBookmarks(View v) {
        if (mBookReaderInfo.ssId != null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = mLayoutInflater.inflate(Res.getResourceId(this, "layout", "popup_bookmarks_window"), null);
            bookmarkAdapter = new BookmarkAdapterEx(this, Res.getResourceId(this, "layout", "bookmark_listitem"), mBookReaderInfo.ssId,
                    mBookReaderInfo.bookmarkMgr);
            bookmarkAdapter.setReadMode(mBookReaderInfo.mBookReaderConfig.getReadMode());

            BookmarkPopupWindow bw = new BookmarkPopupWindow(this, v, popupView);
            bw.setBookmarkMgr(mBookReaderInfo.bookmarkMgr);
            bw.setReaderListener(this);
            bw.changeBackground(mBookReaderInfo.mBookReaderConfig.getReadMode());
            bw.setReadMode(mBookReaderInfo.mBookReaderConfig.getReadMode());
            bw.setBookmarkAdapter(bookmarkAdapter);
            bw.initViews();

            bw.show();
        }
    }

    /**
     * Posted to the handler because zoomEpub calls it from a background thread; the toast is
     * created once, and afterwards only its text changes.
     */
    @Override
    public void showHintMessage(final String msgHint) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(ReaderEx4Phone.this, msgHint, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(msgHint);
                }
                mToast.show();
            }
        });
    }

    /**
     * Skips the image viewer when it is already the top activity of a running task, or when the
     * image data is missing or empty; the intent carries no extras.
     */
    public void showInterImage(String imageArrId) {
        if (activityIsRunning(ReaderImageActivity.class.getName())) {
            return;
        }
        BitmapData imageData = bmManager.getMultiImageData(imageArrId);
        if (imageData == null || imageData.isEmpty()) {
            return;
        }
        Intent i = new Intent(ReaderEx4Phone.this, ReaderImageActivity.class);
        startActivity(i);
    }

    /**
     * Builds a new settings popup each time and keeps it in readSettingsPopupWindow, so the zoom
     * code can later re-enable its buttons.
     */
    private void showReadSettingsView(View v) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = mLayoutInflater.inflate(Res.getResourceId(this, "layout", "popup_sub"), null);
        readSettingsPopupWindow = new ReadSettingsPopupWindow(this, v, popupView);
        readSettingsPopupWindow.setReaderListener(this);
        readSettingsPopupWindow.changeBackground(mBookReaderInfo.mBookReaderConfig.getReadMode());
        readSettingsPopupWindow.setEpubBookZoom(mEpubBookZoom);
        readSettingsPopupWindow.initViews();
        readSettingsPopupWindow.show();
    }

    private void showToolBar() {
        mIsShowToolBar = true;
        mReaderTopBar.show();
        mReaderBottomBar.show();
    }

    /**
     * Picks the string resource by state: 1 gives font_zoom_maximum, -1 font_zoom_minimum, 100
     * font_zoom_in, -100 font_zoom_out, and 50 or -50 font_zoom_error; any other state shows
     * nothing.
     */
    private void showZoomFontHint(int epubZoomState) {
        if (epubZoomState == 1) {
            showHintMessage(getResources().getString(Res.getResourceId(this, "string", "font_zoom_maximum")));
        } else if (epubZoomState == -1) {
            showHintMessage(getResources().getString(Res.getResourceId(this, "string", "font_zoom_minimum")));
        } else if (epubZoomState == 100) {
            showHintMessage(getResources().getString(Res.getResourceId(this, "string", "font_zoom_in")));
        } else if (epubZoomState == -100) {
            showHintMessage(getResources().getString(Res.getResourceId(this, "string", "font_zoom_out")));
        } else if (epubZoomState == 50 || epubZoomState == -50) {
            showHintMessage(getResources().getString(Res.getResourceId(this, "string", "font_zoom_error")));
        }
    }

    /**
     * Unlike goToPage, this forces a reload and does not clamp the page number, move bmManager or
     * show the waiting indicator.
     */
    public void updateCurPage(PageInfo pageInfo) {
        mBookPageLoader.goToPage(pageInfo, true);
        onPageChanged(pageInfo);
    }

    /**
     * Maps 0..255 to a fraction for a brightness preview, so 128 gives about 0.502. Negative
     * values are ignored.
     */
    public void updateLightness(int lightness) {
        if (lightness >= 0) {
            float percentBright = lightness / 255f;
            ScreenBrightnessTool.brightnessPreviewFromPercent(this, percentBright);
        }
    }

    /**
     * Normalises the saved page mode before building the view. EPUB books may use 0 or 1, and 2 is
     * reset to 0; other books follow the orientation, 0 in portrait and 2 otherwise, overriding
     * any saved choice. Mode 1 builds a CurlPage, 0 a HorSlidePage and 2 a VerSlidePage.
     */
    public void updatePageMode() {
        if (mBookReaderInfo.isEpubBook()) {
            if (mBookReaderInfo.mBookReaderConfig.getPageMode() == 2) {
                mBookReaderInfo.mBookReaderConfig.savePageMode(0);
            }
        } else {
            if (mBookReaderInfo.mBookReaderConfig.isOrientationPortrait()) {
                mBookReaderInfo.mBookReaderConfig.savePageMode(0);
            } else {
                mBookReaderInfo.mBookReaderConfig.savePageMode(2);
            }
        }
        if (mBookReaderInfo.mBookReaderConfig.getPageMode() == 1) {
            mPageShowMode = new CurlPage();
        } else if (mBookReaderInfo.mBookReaderConfig.getPageMode() == 0) {
            mPageShowMode = new HorSlidePage();
        } else if (mBookReaderInfo.mBookReaderConfig.getPageMode() == 2) {
            mPageShowMode = new VerSlidePage();
        }
        mBookView.setPageMode(mPageShowMode);
        mPageShowMode.setNoteListener(mReadNoteManager);

        // Colours are applied after the new show mode exists, because initReadMode sets them on
        // mPageShowMode.
        initReadMode(mBookReaderInfo.mBookReaderConfig.getReadMode());

        // EPUB pages get an 8 dp margin and no scaling.
        if (mBookReaderInfo.isEpubBook()) {
            mPageShowMode.setMargin(DisplayUtil.dp2px(this, 8));
            mPageShowMode.setCanScale(false);
        }
    }

    /**
     * Modes 1, 2 and 3 write 300000, 600000 and 1800000 ms as the system timeout, and 100 keeps
     * the screen on without touching the setting. Mode 0 turns keep-on off and restores the saved
     * timeout only if a positive one was read. Writing system settings needs the WRITE_SETTINGS
     * permission; any exception is printed and ignored.
     */
    public void updateScreenCloseMode(int scMode) {
        try {
            if (scMode != 0) {
                int screen_off_timeout = -1;
                switch (scMode) {
                    case 1:
                        screen_off_timeout = 5 * 60 * 1000;
                        break;
                    case 2:
                        screen_off_timeout = 10 * 60 * 1000;
                        break;
                    case 3:
                        screen_off_timeout = 30 * 60 * 1000;
                        break;
                    case 100:
                        mBookView.setKeepScreenOn(true);
                        return;
                }

                mBookView.setKeepScreenOn(false);
                boolean success = Settings.System.putInt(mContentResolver, Settings.System.SCREEN_OFF_TIMEOUT, screen_off_timeout);
                if (!success) {
                    Log.d(TAG, "Error reseting screen timeout");
                }
            } else {
                mBookView.setKeepScreenOn(false);
                if (oldScreenTimeout > 0) {
                    boolean success = Settings.System.putInt(mContentResolver, Settings.System.SCREEN_OFF_TIMEOUT, oldScreenTimeout);
                    if (!success) {
                        Log.d(TAG, "Error reseting screen timeout");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The waiting indicator is shown on the calling thread, and the zoom runs on a new thread with
     * the loader paused. If the zoom ends in state 50 or -50, the loader resumes at once, the
     * error hint is shown and the zoom buttons are re-enabled after 3000 ms. Otherwise the loader
     * stays paused here; the next parse status of 1 or 2 resumes it and, seeing a non-zero zoom
     * state, reloads the page and resets the state.
     */
    private void zoomEpub(final int status) {
        this.mPageShowMode.showWaitingDialog();

        new Thread() {

            @Override
            public void run() {
                if (status == 1) {
                    showZoomFontHint(100);
                } else {
                    showZoomFontHint(-100);
                }

                mBookPageLoader.pauseLoad();
                if (status == 1) {
                    mEpubBookZoom.zoomInEpub();
                } else {
                    mEpubBookZoom.zoomOutEpub();
                }

                if (mEpubBookZoom.mZoomFontState == 50
                        || mEpubBookZoom.mZoomFontState == -50) {
                    mBookPageLoader.resumeLoad();
                    mBookPageLoader.notifyLoader(false);

                    showZoomFontHint(mEpubBookZoom.mZoomFontState);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            readSettingsPopupWindow.initZoomBtnEnable();
                        }
                    }, 3000);
                }
            }
        }.start();
    }

    /**
     * A new popup is built on each call and shown at the bottom of the window's decor view.
     */
    private void showReadPdfSettingPopupWindow() {
        ReadPdgSettingPopupWindow popup = new ReadPdgSettingPopupWindow(this,
                Res.getResourceId(this, "layout", "read_pdg_setting"));
        popup.setBackgroundDrawable(new ColorDrawable(0));// 若要点击popup消失则必须加这句
        popup.setOutsideTouchable(true);// 必须加上这一句，这句的作用是保证点击popup周围消失
        popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void showReadProgressPopupWindow() {
        ReadProgressPopupWindow popup = new ReadProgressPopupWindow(this,
                Res.getResourceId(this, "layout", "read_progress"));
        popup.setBackgroundDrawable(new ColorDrawable(0));// 若要点击popup消失则必须加这句
        popup.setOutsideTouchable(true);// 必须加上这一句，这句的作用是保证点击popup周围消失
        popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void showLightnessPopupWindow() {
        LightnessPopupWindow popup = new LightnessPopupWindow(this,
                Res.getResourceId(this, "layout", "read_lightness_setting"));
        popup.setBackgroundDrawable(new ColorDrawable(0));// 若要点击popup消失则必须加这句
        popup.setOutsideTouchable(true);// 必须加上这一句，这句的作用是保证点击popup周围消失
        popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Toggles the saved orientation between 1 and 0 (any value other than 1 becomes 1) and
     * requests it; Android reads 0 as landscape and 1 as portrait.
     */
    private void changeOrientation() {
        int toChangeValue = 1;
        if (mBookReaderInfo.mBookReaderConfig.getOrientation() == 1) {
            toChangeValue = 0;
        }
        mBookReaderInfo.mBookReaderConfig.saveOrientation(toChangeValue);
        setRequestedOrientation(toChangeValue);
    }

    private void showBottomNoteView() {
        mReadNoteManager.showNoteBottomBar();
    }

    /**
     * Shows or hides both bars according to mIsShowToolBar; it is called from centre taps and from
     * the menu key.
     */
    public void viewToolBar() {
        if (mIsShowToolBar) {
            hiddenToolBar();
        } else {
            showToolBar();
        }
    }

    /**
     * The menu key toggles the bars and is consumed; all other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDeal = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            viewToolBar();
            isDeal = true;
        } else {
            isDeal = super.onKeyDown(keyCode, event);
        }

        return isDeal;
    }

    /**
     * mReadNoteManager may consume the back key first; the activity handles it only when that call
     * returns false.
     */
    @Override
    public void onBackPressed() {
        if (mReadNoteManager.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * EPUB only: sets the page label from the page_index string and, when bmManager finds a
     * chapter for that page, the chapter title.
     */
    private void setReadPageTips(int curpageNo) {
        if (mBookReaderInfo.isEpubBook()) {
            String sPage = getString(Res.getResourceId(this, "string", "page_index"), curpageNo);
            bookCatelog catelog = bmManager.getChapterInfoByPageNumber(curpageNo, 1);
            if (catelog != null) {
                String sTitle = catelog.title;
                trianglePopWindow.setBookName(sTitle);
            }
            trianglePopWindow.setBookNo(sPage);
        }
    }

    /**
     * Places the tip over the thumb, with x running from the bar's left offset to the mirrored
     * right offset. With left 40, width 1080, max 500 and position 250, x = 40 + (1080 - 80) * 250
     * / 500 = 540; y is 45 dp above the bottom. The view is removed before it is added, so it
     * never gains a second parent, which addView rejects.
     */
    private void setTouchPageTips(SeekBar seekBar, int position) {
        trianglePopWindow.setReadMode(mBookReaderInfo.mBookReaderConfig.getReadMode());
        int x = seekBar.getLeft();
        x = x + (this.mBookReaderInfo.mScreenWidth - x * 2) * position / seekBar.getMax();
        int y = this.mBookReaderInfo.mScreenHeight - DisplayUtil.dp2px(this, 45);
        this.trianglePopWindow.setPoint(x, y);
        this.readExLayout.removeView(this.trianglePopWindow);
        this.readExLayout.addView(this.trianglePopWindow);
    }

    /**
     * A negative position marks the end of a drag: the tip is removed and the page at the bar's
     * progress plus startPage is opened, so progress 49 with startPage 1 opens page 50. A position
     * of zero or more only previews: EPUB books show the chapter tip, and other books show text
     * such as 50/200.
     */
    public void readProgressChanged(SeekBar seekBar, int position) {
        if (position < 0) {
            if (mBookReaderInfo.isEpubBook()) {
                readExLayout.removeView(trianglePopWindow);
            }

            int pageNo = seekBar.getProgress() + mBookReaderInfo.startPage;
            PageInfo pi = new PageInfo(6, pageNo);
            goToPage(pi);
        } else {
            int curPage = position + mBookReaderInfo.startPage;

            if (mBookReaderInfo.isEpubBook()) {
                setReadPageTips(curPage);
                setTouchPageTips(seekBar, position);
            } else {
                mReaderBottomBar.read_page_tip.setText(new StringBuilder(String.valueOf(curPage)).append("/").append(mBookReaderInfo.mTotalPage).toString());
            }
        }
    }

    /**
     * Reads the show mode's loading flag and, when asked, shows the in_loading_page hint while
     * loading.
     */
    @Override
    public boolean isLoadingPage(boolean isShowToast) {
        boolean mIsLoading = mPageShowMode.isLoading;
        if (mIsLoading && isShowToast) {
            showHintMessage(getResources().getString(Res.getResourceId(this, "string", "in_loading_page")));
        }
        return mIsLoading;
    }

    /**
     * Stores the loaded page on the current page info. For non-EPUB books, notes are
     * re-initialised only when either side lacks a page info or the page info differs, so repeated
     * loads of the same page do not re-init notes.
     */
    @Override
    public void loadingPageSuccess(BookPageInfo bpi) {
        BookPageInfo oldBpi = mBookReaderInfo.mCurPage.mBookPageInfo;
        mBookReaderInfo.mCurPage.mBookPageInfo = bpi;
        if (!mBookReaderInfo.isEpubBook()) {
            // 当oldBpi!=bpi时才更新，因为这个时候才不是同一页
            if (oldBpi == null || oldBpi.mPageInfo == null || bpi == null || !oldBpi.mPageInfo.equals(bpi.mPageInfo)) {
                initPageInfoForNote();
            }
        }
    }

    /***
     * 判断某一界面是否在前台运行
     *
     */
    private boolean activityIsRunning(String activityName) {
        // Compares the top activity of each of up to 100 running tasks with the given class name.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getClassName().equals(activityName)) {
                return true;
            }
        }
        return false;
    }
}
