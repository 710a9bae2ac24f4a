/*
 * Keeps a small window of rendered pages around the current one, filled by a single daemon thread.
 * goToPage and reLoadData set state under lock and wake the worker. The worker picks the first
 * wanted page that is neither loaded nor failed, renders it outside the lock, then stores it and
 * trims the cache to the current page and its neighbours. Results go to PageShowMode on the main
 * thread, a generation counter discards renders begun before a reload, and pauseLoad, resumeLoad
 * and stopLoad gate the worker.
 */
package com.elnoren.reader.bookreader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.dao.IBookDao;
import com.elnoren.reader.document.BitmapInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageOutDataInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.reader.util.BitmapManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads pages in the background: the current page first, then the next and the previous one, and
 * keeps only those. Each loaded page is handed to the page mode on the main thread, and so is a
 * current page that can't be made; a page that can't be made is not asked for again until it is
 * gone to. Loading can be paused (while the EPUB engine lays the book out) and resumed.
 */
public class BookPageLoader {

    /** Page types in reading order (cover, title, copyright, preface, contents, text, appendix, back). */
    private static final int[] TYPE_ORDER = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards pages, failed, mTarget, paused, stopped, worker and generation; the worker waits on
     * it.
     */
    private final Object lock = new Object();
    /**
     * Rendered pages keyed by PageInfo, trimmed after each load to the wanted set.
     */
    private final Map<PageInfo, BookPageInfo> pages = new HashMap<PageInfo, BookPageInfo>();
    /**
     * Pages that failed in the current generation; missing skips them so they are not retried.
     */
    private final Set<PageInfo> failed = new HashSet<PageInfo>();
    private BitmapManager bmManager;
    private IBookDao bookDao;
    private BookReaderInfo info;
    private PageShowMode mPageShowMode;
    private int mWidth, mHeight;
    /**
     * A copy of the page last passed to goToPage. It is null until then, and the worker sleeps
     * while it is null.
     */
    private PageInfo mTarget;
    private boolean paused, stopped;
    private Thread worker;
    /** Counts reloads, so that a page made before one is not kept. */
    private int generation;

    public BookPageLoader(Activity activity) {
        mActivity = activity;
    }

    public void setBitmapManager(BitmapManager bmManager) {
        this.bmManager = bmManager;
    }

    public void setBookDao(IBookDao bookDao) {
        this.bookDao = bookDao;
    }

    public void setBookReaderInfo(BookReaderInfo info) {
        this.info = info;
    }

    void setPageShowMode(PageShowMode pageShowMode) {
        mPageShowMode = pageShowMode;
    }

    public void setPageSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        bmManager.setPageSize(width, height);
    }

    /** Makes pageInfo the current page; force drops what was loaded. */
    public void goToPage(PageInfo pageInfo, boolean force) {
        synchronized (lock) {
            // A fresh PageInfo with only the type and number is kept, so the caller's object is
            // not the worker's key.
            mTarget = new PageInfo(pageInfo.pageType, pageInfo.pageNo);
            // Going to a page clears its failure, so a page that failed before is tried again.
            failed.remove(mTarget);
            // force drops every page and failure and bumps generation, so a render already in
            // progress is thrown away.
            if (force) {
                pages.clear();
                failed.clear();
                generation++;
            }
        }
        notifyLoader(force);
    }

    public BookPageInfo getCurPage() {
        synchronized (lock) {
            return mTarget == null ? null : pages.get(mTarget);
        }
    }

    PageInfo getCurPageInfo() {
        synchronized (lock) {
            return mTarget;
        }
    }

    public BookPageInfo getPage(PageInfo pi) {
        synchronized (lock) {
            return pages.get(pi);
        }
    }

    private int count(int pageType) {
        if (info.isEpubBook()) {
            // An EPUB counts only text pages (type 6), and only once fully parsed (status 1).
            // Before that it has no countable pages, and it has no neighbours.
            return pageType == 6 && info.mEpubPageStatus == 1 ? info.mTotalPage : 0;
        }
        Integer n = info.pageInfo.get(pageType);
        return n == null ? 0 : n;
    }

    private static int orderOf(int pageType) {
        for (int i = 0; i < TYPE_ORDER.length; i++) {
            if (TYPE_ORDER[i] == pageType) {
                return i;
            }
        }
        return -1;
    }

    /** The page after pi, or null on the last page. */
    public PageInfo nextPage(PageInfo pi) {
        // For example, on (6, 10) with 10 text pages, the search moves on in TYPE_ORDER and
        // returns (7, 1) if type 7 has pages. After an EPUB's last text page the result is null.
        if (pi.pageNo < count(pi.pageType)) {
            return new PageInfo(pi.pageType, pi.pageNo + 1);
        }
        // i > 0 ends the search for a type missing from TYPE_ORDER, where orderOf gives -1 and i
        // starts at 0.
        for (int i = orderOf(pi.pageType) + 1; i > 0 && i < TYPE_ORDER.length; i++) {
            if (count(TYPE_ORDER[i]) > 0) {
                return new PageInfo(TYPE_ORDER[i], 1);
            }
        }
        return null;
    }

    /** The page before pi, or null on the first page. */
    public PageInfo prevPage(PageInfo pi) {
        // Text pages begin at startPage: with startPage 3, page (6, 3) has no earlier text page,
        // and the search goes to the previous type's last page.
        int first = pi.pageType == 6 ? info.startPage : 1;
        if (pi.pageNo > first && count(pi.pageType) > 0) {
            return new PageInfo(pi.pageType, pi.pageNo - 1);
        }
        for (int i = orderOf(pi.pageType) - 1; i >= 0; i--) {
            if (count(TYPE_ORDER[i]) > 0) {
                return new PageInfo(TYPE_ORDER[i], count(TYPE_ORDER[i]));
            }
        }
        return null;
    }

    /** The read mode changed: pages are made anew. */
    public void changeReadMode() {
        synchronized (lock) {
            pages.clear();
            failed.clear();
            generation++;
        }
    }

    public void reLoadData() {
        changeReadMode();
        notifyLoader(true);
    }

    public void stopLoad() {
        synchronized (lock) {
            stopped = true;
            // Wakes the worker so it sees stopped and returns. Because worker stays set and
            // stopped stays true, notifyLoader never starts another worker.
            lock.notifyAll();
        }
    }

    public void pauseLoad() {
        synchronized (lock) {
            // The worker finishes the page it is rendering, then waits until resumeLoad.
            paused = true;
        }
    }

    public void resumeLoad() {
        synchronized (lock) {
            paused = false;
        }
        notifyLoader(false);
    }

    public boolean isStartLoad() {
        synchronized (lock) {
            return worker != null && !paused;
        }
    }

    /** Wakes the loader, starting it the first time. */
    public void notifyLoader(boolean force) {
        synchronized (lock) {
            // The worker is created on first use only, and never after stopLoad; as a daemon it
            // does not keep the process alive.
            if (worker == null && !stopped) {
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loop();
                    }
                }, "BookPageLoader");
                worker.setDaemon(true);
                worker.start();
            }
            // Wakes a waiting worker so it checks the target and the missing pages again.
            lock.notifyAll();
        }
    }

    /** The pages to have: the current one, then its neighbours (only it while EPUB pages are not counted). */
    private List<PageInfo> wanted(PageInfo target) {
        List<PageInfo> list = new ArrayList<PageInfo>();
        list.add(target);
        // Before an EPUB is fully parsed, only the current page is wanted, since its neighbours
        // can't be counted.
        if (!info.isEpubBook() || info.mEpubPageStatus == 1) {
            PageInfo next = nextPage(target), prev = prevPage(target);
            if (next != null) {
                list.add(next);
            }
            if (prev != null) {
                list.add(prev);
            }
        }
        return list;
    }

    private void loop() {
        while (true) {
            PageInfo target, todo = null;
            int gen;
            synchronized (lock) {
                while (!stopped && (paused || mTarget == null || (todo = missing()) == null)) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (stopped) {
                    return;
                }
                target = mTarget;
                gen = generation;
            }
            // Rendering runs outside the lock, so goToPage and the getters are not blocked by it.
            final BookPageInfo bpi = load(todo, target);
            synchronized (lock) {
                // A failure is recorded only if no reload happened meanwhile, and it is reported
                // only if the failed page is still the current target.
                if (bpi == null && gen == generation) {
                    failed.add(todo);
                    if (todo.equals(mTarget)) {
                        final PageInfo lost = todo;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mPageShowMode != null) {
                                    mPageShowMode.onPageFailed(lost);
                                }
                            }
                        });
                    }
                }
                // A page from an older generation, or a failed one, is dropped without notifying
                // the page mode.
                if (gen != generation || bpi == null) {
                    continue;
                }
                pages.put(bpi.mPageInfo, bpi);
                // The cache is trimmed against the target as it is now, which may differ from the
                // target the page was chosen for.
                pages.keySet().retainAll(wanted(mTarget));
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPageShowMode != null) {
                        mPageShowMode.onPageLoaded(bpi);
                    }
                }
            });
        }
    }

    /** The first wanted page not loaded yet, or null. */
    private PageInfo missing() {
        // Order matters: the current page comes first, then the next page, then the previous one.
        for (PageInfo pi : wanted(mTarget)) {
            if (!pages.containsKey(pi) && !failed.contains(pi)) {
                return pi;
            }
        }
        return null;
    }

    private BookPageInfo load(PageInfo pi, PageInfo current) {
        PageOutDataInfo data;
        // While an EPUB is not fully parsed, the engine's current page is used whatever pi is;
        // only the target is wanted then.
        if (info.isEpubBook() && info.mEpubPageStatus != 1) {
            data = bmManager.getCurrentPage();
        } else {
            data = bmManager.getPage(pi);
            if (info.isEpubBook() && !pi.equals(current)) {
                // Loading a neighbour moved the engine; it is put back on the current page.
                bmManager.getPage(current);
            }
        }
        if (data == null || data.bitmapData == null || data.bitmapData.isEmpty()) {
            return null;
        }
        BookPageInfo bpi = new BookPageInfo();
        bpi.mPageInfo = pi;
        bpi.mPageOutData = data;
        bpi.mBitmapInfo = new BitmapInfo(info);
        bpi.mBitmapInfo.setBitmapData(data.bitmapData);
        if (info.isEpubBook()) {
            // Chapter titles are looked up only once the EPUB is fully parsed. Otherwise, or when
            // no chapter is found, the header is the book title.
            bookCatelog chapter = info.mEpubPageStatus == 1 ? bmManager.getChapterInfoByPageNumber(pi.pageNo, 1) : null;
            bpi.mBitmapInfo.setHeader(chapter != null ? chapter.title : info.mBookTitle);
            // The footer reads, for example, "12/240" for page 12 of 240, and is empty before the
            // page count is known.
            bpi.mBitmapInfo.setFooter(info.mEpubPageStatus == 1 ? pi.pageNo + "/" + info.mTotalPage : "");
        }
        Bitmap bitmap = bpi.mBitmapInfo.getBitmapAndDrawHeaderFooter();
        if (bitmap == null) {
            return null;
        }
        bpi.mBitmap = bitmap;
        // The page is fitted into the screen, keeping its proportions, and centred.
        float scale = Math.min(mWidth / (float) bitmap.getWidth(), mHeight / (float) bitmap.getHeight());
        // For example, a 540x1080 bitmap in a 1080x1920 area scales by min(2, 1.78) = 1.78 to
        // 960x1920, giving the rectangle (60, 0, 1020, 1920).
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        bpi.mPageRectF.set((mWidth - w) / 2, (mHeight - h) / 2, (mWidth + w) / 2, (mHeight + h) / 2);
        return bpi;
    }
}
