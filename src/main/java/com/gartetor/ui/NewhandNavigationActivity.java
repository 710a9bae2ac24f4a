/*
 * An InfoActivity whose only override is the fixed welcome string it returns as the screen title.
 */
package com.gartetor.ui;

/**
 * Guide for new users, shown after a major version change when ApplicationConfig.isShowNewsNavigationActivity.
 */
public class NewhandNavigationActivity extends InfoActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Welcome";
    }
}
