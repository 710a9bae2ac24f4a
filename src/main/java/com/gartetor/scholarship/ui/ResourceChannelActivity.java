package com.gartetor.scholarship.ui;

import com.gartetor.ui.InfoActivity;

/**
 * The literature-search channel.
 */
public class ResourceChannelActivity extends InfoActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Literature search";
    }
}
