/*
 * Base screen adding view helpers that return findViewById results, not cast, from the screen or
 * from a given parent.
 */
package com.elnoren.core;

import android.view.View;

import roboguice.activity.RoboActivity;

/**
 * Base screen: RoboGuice injects its fields in onCreate.
 */
public class DefaultActivity extends RoboActivity {

    public View view(int id) {
        return findViewById(id);
    }

    public View view(View parent, int id) {
        return parent.findViewById(id);
    }
}
