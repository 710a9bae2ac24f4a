package com.gartetor.ui;

/**
 * The short-videos channel.
 */
public class TittleVideoActivity extends InfoActivity {

    @Override
    protected CharSequence getScreenTitle() {
        // An InfoActivity whose only change is the fixed title it returns.
        return "Short videos";
    }
}
