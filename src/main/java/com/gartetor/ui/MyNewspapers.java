/*
 * An InfoActivity whose only change is the fixed title it returns.
 */
package com.gartetor.ui;

/**
 * The my-newspapers channel.
 */
public class MyNewspapers extends InfoActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "My newspapers";
    }
}
