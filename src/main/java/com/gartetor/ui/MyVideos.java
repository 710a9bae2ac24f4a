/*
 * An InfoActivity whose only change is the fixed title it returns.
 */
package com.gartetor.ui;

/**
 * The my-videos channel.
 */
public class MyVideos extends InfoActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "My videos";
    }
}
