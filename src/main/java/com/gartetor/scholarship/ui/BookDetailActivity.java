package com.gartetor.scholarship.ui;

import com.gartetor.ui.InfoActivity;

/**
 * A book of the literature search, named by its extras.
 */
public class BookDetailActivity extends InfoActivity {

    public static final String D = "d";
    public static final String DX_NUMBER = "dxNumber";
    /** true: a Chinese book, false: an international one. */
    public static final String LANGUAGE = "languageChinese";

    @Override
    protected CharSequence getScreenTitle() {
        return "Book";
    }
}
