/*
 * Drives EPUB font zoom through the shared BookReaderInfo.epubParser. Each step checks the ratio
 * bounds, pins the reading position, asks the engine to zoom and, on success, saves the new ratio.
 * The hosting activity must implement ReaderListener, since info() casts it.
 */
package com.elnoren.reader;

import android.app.Activity;

import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.ReaderListener;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.util.EpubParser;

/**
 * EPUB font zoom. mZoomFontState tells where a zoom is: 0 none, 100 / -100 zooming in / out (the
 * engine lays the book out again and reports it through its parse status), 1 / -1 at the largest /
 * smallest size, 50 / -50 the engine refused. Successive zooms keep the place where the first one
 * started until the page changes. The size reached is kept for the next opening.
 */
public class EpubBookZoom {

    /** The engine's zoom ratios (percent) that the reader allows. */
    public static final int MIN_RATIO = 50, MAX_RATIO = 200;

    public int mZoomFontState;
    private Activity mActivity;
    /**
     * This position is captured at the first zoom step and kept until clearZoomBookpi, so several
     * steps return to the same place.
     */
    private BookPagesInfo zoomBookpi;

    public EpubBookZoom(Activity activity) {
        mActivity = activity;
    }

    private BookReaderInfo info() {
        return ((ReaderListener) mActivity).getBookReaderInfo();
    }

    public boolean canZoomIn() {
        return BookReaderInfo.epubParser.getZoomRatio() < MAX_RATIO;
    }

    public boolean canZoomOut() {
        return BookReaderInfo.epubParser.getZoomRatio() > MIN_RATIO;
    }

    public void zoomInEpub() {
        zoom(true);
    }

    public void zoomOutEpub() {
        zoom(false);
    }

    private void zoom(boolean in) {
        EpubParser parser = BookReaderInfo.epubParser;
        // At a bound only the state changes: at ratio 200, a zoom in sets 1 and the engine is not
        // called.
        if (in ? !canZoomIn() : !canZoomOut()) {
            mZoomFontState = in ? 1 : -1;
            return;
        }
        String path = info().mBookPath;
        if (zoomBookpi == null) {
            zoomBookpi = parser.getCurrentRecord(path);
        }
        // The pinned record is set back before zooming so that the new layout reopens at that
        // place.
        parser.setCurrentRecord(zoomBookpi, path);
        mZoomFontState = in ? 100 : -100;
        // A non-zero result means the engine refused, and the ratio is then not saved.
        if ((in ? parser.zoomIn() : parser.zoomOut()) != 0) {
            mZoomFontState = in ? 50 : -50;
            return;
        }
        info().mBookReaderConfig.saveConfig("epubZoomRatio", parser.getZoomRatio());
    }

    public void clearZoomBookpi() {
        zoomBookpi = null;
    }
}
