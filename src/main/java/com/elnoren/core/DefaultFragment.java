/*
 * Base fragment with a helper that finds a view by id under a given parent view.
 */
package com.elnoren.core;

import android.view.View;

import roboguice.fragment.RoboFragment;

/**
 * Base fragment: RoboGuice injects its fields in onCreate.
 */
public class DefaultFragment extends RoboFragment {

    public View view(View parent, int id) {
        return parent.findViewById(id);
    }
}
