package com.gartetor.ui;

/**
 * The best-library channel.
 */
public class BestBeatifulLibActivity extends InfoActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Best library";
    }
}
