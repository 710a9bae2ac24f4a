/*
 * The menu calls one method per user choice; colour and line size arrive as plain ints.
 */
package com.elnoren.reader.note;

/**
 * What a note's menu tells the view that shows it.
 */
public interface NoteMenuAction {

    void onDelete();

    void onNoteColorChanged(int color);

    void onNoteLineSizeChanged(int size);

    void onMenuSizeChanged();
}
