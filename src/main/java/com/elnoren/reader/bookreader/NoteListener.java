/*
 * PageShowMode calls the three long-press methods while a press lasts, and drawCurPageNote when
 * the current page of a non-EPUB book loads.
 */
package com.elnoren.reader.bookreader;

import android.view.MotionEvent;

/**
 * What the page modes and the note store tell the note manager.
 */
public interface NoteListener {

    void onSaveNoteComplete(boolean isSuccess, int reTryTimes);

    void onLongPress(MotionEvent e);

    void onLongPressUp(MotionEvent e);

    void onLongPressMove(MotionEvent e);

    void drawCurPageNote(BookPageInfo bookPageInfo);
}
