/*
 * An InfoActivity whose only override is the title it reads from a string resource.
 */
package com.gartetor.ui.settings;

import com.gartetor.ui.InfoActivity;

/**
 * The user's favorite resources.
 */
public class RssFavoriteActivity extends InfoActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return getString(com.gartetor.R.string.setting_my_favorites);
    }
}
