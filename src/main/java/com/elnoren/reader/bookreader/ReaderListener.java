/*
 * The activity hosting BookView must implement it, since PageShowMode casts the view's context to
 * this type.
 */
package com.elnoren.reader.bookreader;

import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.document.PageInfo;

/**
 * What the reader screen offers its bars, popups, page modes and loader.
 */
public interface ReaderListener {

    void back();

    /** visibility -1 only refreshes; type 0 both bars, 1 the top one, 2 the bottom one. */
    void updateToolsBar(int visibility, int type);

    BookReaderInfo getBookReaderInfo();

    void goToPage(PageInfo pageInfo);

    void onClickButton(EnumReaderButton readerButton, View view, int value);

    void onLoadStatusChanged();

    void onPageChanged(PageInfo pageInfo);

    /**
     * True when the reader handled the tap itself; false lets the page mode turn pages.
     */
    boolean onSingleTapUp(MotionEvent e);

    void showHintMessage(String msgHint);

    /**
     * Called with true when a turn is refused because the current page is still loading.
     */
    boolean isLoadingPage(boolean isShowToast);

    void loadingPageSuccess(BookPageInfo bpi);
}
