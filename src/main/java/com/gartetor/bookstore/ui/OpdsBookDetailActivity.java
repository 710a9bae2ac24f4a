package com.gartetor.bookstore.ui;

import com.gartetor.ui.InfoActivity;

/**
 * A book of the catalogue (extras type and bookInfo).
 */
public class OpdsBookDetailActivity extends InfoActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Book";
    }
}
