package com.gartetor.scholarship.ui;

import com.gartetor.ui.InfoActivity;

/**
 * A journal of the literature search, named by its extras.
 */
public class JournalDetailActivity extends InfoActivity {

    public static final String D = "d";
    public static final String DX_NUMBER = "dxNumber";
    /** Which screen opened it (3: a WeChat share). */
    public static final String KEY_FROM_WHERE = "fromWhere";

    @Override
    protected CharSequence getScreenTitle() {
        return "Journal";
    }
}
