/*
 * An InfoActivity whose only change is the fixed title it returns.
 */
package com.gartetor.ui;

/**
 * The open-courses channel.
 */
public class OpenCourseActivity extends InfoActivity {

    @Override
    protected CharSequence getScreenTitle() {
        return "Open courses";
    }
}
