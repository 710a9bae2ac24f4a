/*
 * An InfoActivity whose only change is the fixed title it returns.
 */
package com.gartetor.ui;

/**
 * The my-audios channel.
 */
public class MyAudios extends InfoActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "My audios";
    }
}
