/*
 * Constants only, with no fields or behaviour; declaration order sets each ordinal, so inserting
 * one shifts all those after it.
 */
package com.elnoren.reader.bookreader;

/**
 * The reader's buttons and controls, as reported to ReaderListener.onClickButton.
 */
public enum EnumReaderButton {
    EpubCatalog, Catalog, EpubBookMark, EpubSetting, Lightness, Setting, ReadProgresse, BookMark, Note, PageNum,
    EpubZoom, ScreenCloseMode, PageMode, ReadMode, LightnessSeekBar, Orientation, ReadProgresseSeekBar, NoteColor,
    NoteLineSize
}
