/*
 * The book's format, fixed by openBook, decides which engine every later call goes through. When
 * epub is set, calls go to the shared static EPUB parser; when pdz is non-null, to the PDZ engine
 * (local or online); otherwise to the static MuPDF core on BookReaderInfo. setUniqueId must come
 * before openBook, because the id is handed to the engine there. setPageSize must come before
 * getPage, because MuPDF pages are drawn at the stored size. getPage turns a PageInfo into a
 * picture and inverts it in night mode. The selection methods flatten MuPDF's block, line, span
 * and word tree and cut a run out of it.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.artifex.mupdf.BlockInfo;
import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.PageWordInfo;
import com.artifex.mupdf.WordInfo;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.Constant;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.document.BitmapData;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageOutDataInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.util.DownloadData;
import com.elnoren.util.EpubParser;
import com.elnoren.util.pdzParser;

import org.apache.commons.io.FileUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader's one way to the rendering engines: the EPUB engine (EpubParser), the PDZ/PDG engine
 * (pdzParser) and MuPDF (for PDF). It opens the book in its engine (an online book's pages, single
 * PDG pages fetched from the path server, in the PDZ engine), gives each page's picture and
 * text, and answers the page, record, catalogue and text-selection questions. Engine calls are
 * serialized, since the loader, the screen and the engine's parse thread all ask.
 */
public class BitmapManager {

    private Context mContext;
    /**
     * Passed to the engine as its did when a book opens, and sent as a header when an online page
     * is fetched, so it must be set first.
     */
    private String uniqueId;
    private String filePath;
    /**
     * Chooses the EPUB branch in closeBook, setPageSize and getPage.
     */
    private boolean epub;
    /**
     * Non-null only while a PDZ book, local or online, is open; a failed PDZ open leaves it null.
     */
    private pdzParser pdz;
    /** The online book (read type 1) whose pages are fetched, else null. */
    private BookReaderInfo online;
    /**
     * Kept for MuPDF, which reads them on every draw; the EPUB and PDZ engines get the size pushed
     * to them in setPageSize.
     */
    private int pageWidth, pageHeight;
    private int readMode;

    public BitmapManager(Context context) {
        mContext = context;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The EPUB parser is a static on BookReaderInfo, so every manager shares the same instance.
     */
    private EpubParser epubParser() {
        return BookReaderInfo.epubParser;
    }

    /**
     * Opens the book of info in its engine and fills info.pageInfo with the pages of each page type
     * (1 to 9, 0 where a type has none).
     * False when the engine can't read the file.
     */
    public synchronized boolean openBook(BookReaderInfo info) {
        filePath = info.mBookPath;
        epub = info.isEpubBook();
        if (info.mReadType == 1) {
            // Online: the page counts are the path server's; each page is fetched when it is made.
            online = info;
            pdz = new pdzParser();
            pdz.setDid(uniqueId);
            // Types the server lists no count for get 0, so all nine keys are always present.
            for (int type = 1; type <= 9; type++) {
                Integer pages = info.resData.pageInfo.get(type);
                info.pageInfo.put(type, pages == null ? 0 : pages);
            }
            return true;
        }
        if (epub) {
            epubParser().setDid(uniqueId);
            // The stored zoom ratio becomes the EPUB font size, with 0 as the fallback passed to
            // the config lookup.
            epubParser().setFontSize(info.mBookReaderConfig.getConfig("epubZoomRatio", 0));
            // For EPUB nothing is put in pageInfo here; success rests on the open result alone.
            return epubParser().openBook(filePath) == EpubParser.EPUB_OPEN_SUCCESS;
        }
        if (info.mBookType == BookReaderInfo.BOOK_TYPE_MUPDF) {
            try {
                // If the constructor throws, the static field is never assigned and keeps whatever
                // it held before.
                BookReaderInfo.mupdfCore = new MuPDFCore(filePath);
            } catch (Exception e) {
                return false;
            }
            for (int type = 1; type <= 9; type++) {
                // Every MuPDF page is counted as type 6; the other eight types get 0.
                info.pageInfo.put(type, type == 6 ? BookReaderInfo.mupdfCore.countPages() : 0);
            }
            return true;
        }
        pdz = new pdzParser();
        pdz.setDid(uniqueId);
        // The engine's output folder is a pdz folder under the app cache, created if it is
        // missing.
        File out = new File(mContext.getCacheDir(), "pdz");
        out.mkdirs();
        // The two one-element arrays are passed in, but their contents are never read back
        // afterwards.
        pdz.StartPdf(filePath, out.getAbsolutePath(), "", new int[1], new int[1], "");
        int[] counts = pdz.getPageInfo();
        // A book with no pages, or with no type table, is closed again and pdz is cleared, so
        // closeBook and getPage treat it as not open.
        if (pdz.getPdfPageNum() <= 0 || counts == null) {
            pdz.EndPdf();
            pdz = null;
            return false;
        }
        // Index 0 of the engine's table is skipped; a table of length 10 fills types 1 to 9.
        for (int type = 1; type < counts.length; type++) {
            info.pageInfo.put(type, counts[type]);
        }
        return true;
    }

    public synchronized void closeBook() {
        // Only one engine is released, tested in the same order getPage uses: EPUB, then PDZ, then
        // MuPDF. Clearing the field afterwards keeps a second close from releasing it again.
        if (epub) {
            epubParser().closeBook();
        } else if (pdz != null) {
            pdz.EndPdf();
            pdz = null;
        } else if (BookReaderInfo.mupdfCore != null) {
            BookReaderInfo.mupdfCore.onDestroy();
            BookReaderInfo.mupdfCore = null;
        }
    }

    /** The size pages are made at. */
    public synchronized void setPageSize(int width, int height) {
        pageWidth = width;
        pageHeight = height;
        // MuPDF receives nothing here; it reads pageWidth and pageHeight on each draw.
        if (epub) {
            epubParser().setOutputWidth(width);
            epubParser().setOutputHeight(height);
            epubParser().outputSizeChaged(width, height);
        } else if (pdz != null) {
            pdz.setOutputWidth(width);
            pdz.setOutputHeight(height);
        }
    }

    /** 0 day, 1 night: image pages are drawn inverted at night (EPUB pages take colours instead). */
    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }

    /** The pdz engine's number for a page of a page type. */
    private static int pdzPage(int pageType, int pageNo) {
        // The type goes in the high 16 bits and the page in the low 16: type 6, page 3 gives 6 ×
        // 65536 + 3 = 393219. Page numbers must stay below 65536 to leave the type bits intact.
        return (pageType << 16) | pageNo;
    }

    /** Makes a page: its picture, and for EPUB its words and media. Null when the engine has none. */
    public synchronized PageOutDataInfo getPage(PageInfo pi) {
        if (epub) {
            // EPUB pages return straight from the parser, so the night inversion below never
            // touches them.
            return epubParser().gotoPage(pi.pageNo);
        }
        PageOutDataInfo out = new PageOutDataInfo();
        out.bitmapData = new BitmapData();
        if (pdz != null) {
            // Local PDZ books pass an empty folder; online books first make sure the page's PDG
            // file is on disk, and a null here means it could not be had.
            String folder = online == null ? "" : fetchPage(pi);
            if (folder == null) {
                return null;
            }
            // The engine gets the packed page number and the same 100 that fetchPage and
            // getNumberInFile pass; a null result means no page.
            byte[] data = pdz.SaveAsBmp(pdzPage(pi.pageType, pi.pageNo), 100, folder);
            if (data == null) {
                return null;
            }
            out.bitmapData.setBitmapData(data);
        } else {
            // MuPDF counts pages from 0 and PageInfo from 1, hence the minus one.
            out.bitmapData.setBitmap(BookReaderInfo.mupdfCore.drawPage(pi.pageNo - 1, pageWidth, pageHeight));
        }
        if (readMode == 1) {
            Bitmap day = out.bitmapData.getBitmap();
            // The filtered copy is drawn into a new ARGB_8888 bitmap of the same size, which then
            // replaces the day bitmap in the result.
            Bitmap night = Bitmap.createBitmap(day.getWidth(), day.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            // Each colour channel c becomes 255 − c and alpha is kept, so white (255) becomes 0
            // and a grey of 100 becomes 155.
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
                    -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 })));
            new Canvas(night).drawBitmap(day, 0, 0, paint);
            out.bitmapData.setBitmap(night);
        }
        return out;
    }

    /**
     * An online page: the folder (the book's, under the home folder) that holds its PDG file,
     * fetched from the book's Url with the path server's authorisation when it is not there yet.
     * Null when the page can't be had.
     */
    private String fetchPage(PageInfo pi) {
        // Online pages are cached in a folder named ssId under the book's home folder; the engine
        // supplies the PDG file name for the packed page.
        String folder = new File(online.homeFolder, online.ssId).getAbsolutePath();
        String pdg = pdz.getPdgFileName(folder, pdzPage(pi.pageType, pi.pageNo), 100);
        // A file the engine can't read page info from is treated as absent and downloaded again.
        if (pdz.getPdgPageInfo(pdg) == null) {
            PathResponse res = online.resData;
            // The headers carry the path server's three authorisation values plus this device's
            // unique id.
            Header[] auth = { new BasicHeader(PathResponse.HTTP_HREAD_SERVERAUTH, res.getServerAuth()),
                    new BasicHeader(PathResponse.HTTP_HREAD_SSCT, res.getSSCT()),
                    new BasicHeader(PathResponse.HTTP_HREAD_SSRANDOM, res.getSSRand()),
                    new BasicHeader(PathResponse.HTTP_HREAD_HDDINFO, uniqueId) };
            File file = new File(pdg);
            // The file is fetched from the book Url with the PDG file name appended. A failed
            // download, or a file the engine still can't read, gives null.
            if (!new DownloadData().download(online.checksClient(), res.getBookUrl() + file.getName(), file, auth)
                    || pdz.getPdgPageInfo(pdg) == null) {
                return null;
            }
        }
        return folder;
    }

    /** The EPUB engine's current page, for when page numbers are not yet known. */
    public synchronized PageOutDataInfo getCurrentPage() {
        return epubParser().getCurrentPage();
    }

    public synchronized BookPagesInfo gotoInterPage(String innerFrag) {
        // Moves the EPUB parser to the in-book fragment and turns that page's first word into a
        // record. The result is null when the page or its words are missing.
        PageOutDataInfo page = epubParser().gotoInterPage(innerFrag);
        if (page == null || page.pageWordsInfo == null) {
            return null;
        }
        return new BookPagesInfo(page.pageWordsInfo.getFirstWordRecord());
    }

    public synchronized int getCurrentPageNum() {
        return epubParser().getCurrentPageNum();
    }

    public synchronized int movePageToRecord(BookPagesInfo record) {
        return epubParser().movePageToRecord(record, filePath);
    }

    public synchronized int getAllPageNum() {
        return epubParser().getAllPageNum();
    }

    /** An image of the book, also left in Constant.TEMP_READER_IMAGE_FILE for the image screen. */
    public synchronized BitmapData getMultiImageData(String imagePath) {
        // Reads the image's bytes from the open EPUB; null when the parser has none.
        byte[] data = epubParser().getMultiFileData(imagePath, 0);
        if (data == null) {
            return null;
        }
        // A failed write to the temp file makes the whole call return null, so a non-null result
        // always means the file holds exactly these bytes.
        try {
            FileUtils.writeByteArrayToFile(Constant.TEMP_READER_IMAGE_FILE, data);
        } catch (IOException e) {
            return null;
        }
        BitmapData bitmapData = new BitmapData();
        bitmapData.setBitmapData(data);
        return bitmapData;
    }

    /** The chapter, at any level, that the page is in. */
    public bookCatelog getChapterInfoByPageNumber(int pageNo) {
        // This overload is not synchronized itself, but it hands over to the synchronized
        // two-argument form.
        return getChapterInfoByPageNumber(pageNo, 0);
    }

    /** The chapter of the given level (0 any) that the page is in. */
    public synchronized bookCatelog getChapterInfoByPageNumber(int pageNo, int chapterLevel) {
        return epubParser().getChapterInfoByPageNumber(pageNo, chapterLevel, filePath);
    }

    public synchronized bookCatelog[] getCatalog() {
        return epubParser().getCatalog(filePath);
    }

    // ---- Text of PDF pages (MuPDF), in the coordinates of a w x h picture of the page ----

    public void creatmuPDzCore(PageInfo pi) {
    }

    public void destroymuPDzCore() {
    }

    public synchronized int getNumberInFile(int pageType, int pageNo) {
        // Books that are not PDZ get the page number back unchanged; PDZ books ask the engine with
        // the packed page number.
        return pdz != null ? pdz.getNumberInFile(pdzPage(pageType, pageNo), 100) : pageNo;
    }

    public synchronized PageWordInfo getPageWordInfo(int page, int w, int h, PageInfo pi) {
        // Null when no MuPDF core is open; the PageInfo argument is not used.
        return BookReaderInfo.mupdfCore == null ? null : BookReaderInfo.mupdfCore.getPageWordInfo(page, w, h);
    }

    public synchronized PointF getPageSize(int page, PageInfo pi) {
        return BookReaderInfo.mupdfCore.getPageSize(page);
    }

    public synchronized RectF[] searchPage(int page, String key, PageInfo pi) {
        return BookReaderInfo.mupdfCore.searchPage(page, key);
    }

    /** The words from the one at (x0, y0) to the one at (x1, y1), in reading order. */
    private List<WordInfo> selectWords(int page, float x0, float y0, float x1, float y1, int w, int h, PageInfo pi) {
        // Flattens the block, line, span and word tree into one list in MuPDF's order, so a list
        // position stands for reading order.
        List<WordInfo> all = new ArrayList<WordInfo>();
        PageWordInfo info = getPageWordInfo(page, w, h, pi);
        if (info != null) {
            for (BlockInfo block : info.blocks) {
                for (com.artifex.mupdf.LineInfo line : block.lines) {
                    for (com.artifex.mupdf.SpanInfo span : line.spans) {
                        for (WordInfo word : span.words) {
                            all.add(word);
                        }
                    }
                }
            }
        }
        // Either end may come first, and min and max make a drag up select the same run as a drag
        // down. A point before the page's first word gives −1, and with it null.
        int from = indexAt(all, x0, y0), to = indexAt(all, x1, y1);
        if (from < 0 || to < 0) {
            return null;
        }
        // The result is a view over the flattened list: with from 7 and to 3 it holds words 3
        // through 7.
        return all.subList(Math.min(from, to), Math.max(from, to) + 1);
    }

    /** The word at (x, y), or else the last word that starts before it. */
    private static int indexAt(List<WordInfo> words, float x, float y) {
        int found = -1;
        // Keeps the last word that matches. A word matches when its line ends above the point, or
        // when the point is at or below the word's top and right of its start. Example: words A at
        // x0 10 and B at x0 50 on the line from y 0 to 20, and C at x0 10 on the line from 30 to
        // 50. Point (30, 10) gives A; point (5, 40) gives B, the last word of the line above.
        for (int i = 0; i < words.size(); i++) {
            WordInfo word = words.get(i);
            if (y >= word.y1 || (y >= word.y0 && x >= word.x0)) {
                found = i;
            }
        }
        return found;
    }

    /** The boxes of the selected words, one per word. */
    public RectF[] CalcSelRect(int page, float x0, float y0, float x1, float y1, int w, int h, PageInfo pi) {
        List<WordInfo> words = selectWords(page, x0, y0, x1, y1, w, h, pi);
        if (words == null) {
            return null;
        }
        RectF[] boxes = new RectF[words.size()];
        // One box per word, in page-picture coordinates and selection order.
        for (int i = 0; i < boxes.length; i++) {
            WordInfo word = words.get(i);
            boxes[i] = new RectF(word.x0, word.y0, word.x1, word.y1);
        }
        return boxes;
    }

    /** The boxes of the selected words, merged line by line. */
    public RectF[] CalcSelNoteRect(int page, float x0, float y0, float x1, float y1, int w, int h, PageInfo pi) {
        RectF[] words = CalcSelRect(page, x0, y0, x1, y1, w, h, pi);
        if (words == null) {
            return null;
        }
        List<RectF> lines = new ArrayList<RectF>();
        for (RectF word : words) {
            RectF last = lines.isEmpty() ? null : lines.get(lines.size() - 1);
            // A word joins the previous box only when the two top edges are exactly equal; any
            // difference, even a fraction, starts a new line box.
            if (last != null && last.top == word.top) {
                last.union(word);
            } else {
                // Each line box starts as a copy, so union never changes the boxes returned by
                // CalcSelRect.
                lines.add(new RectF(word));
            }
        }
        return lines.toArray(new RectF[0]);
    }

    public String GetSelText(int page, float x0, float y0, float x1, float y1, int w, int h, PageInfo pi) {
        List<WordInfo> words = selectWords(page, x0, y0, x1, y1, w, h, pi);
        if (words == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (WordInfo word : words) {
            // Words are joined by single spaces with none before the first: "in", "the", "end"
            // gives "in the end".
            sb.append(sb.length() == 0 ? "" : " ").append(word.text);
        }
        return sb.toString();
    }
}
