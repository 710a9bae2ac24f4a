/*
 * Forwards a tap on a grid cell to OpenClassActivity.enterCourse with the Course at that position.
 * Empty cells return null from getItemAtPosition, and that null is the test used here.
 */
package com.elnoren.fanya.aphone.ui.openclass;

import android.view.View;
import android.widget.AdapterView;

import com.elnoren.fanya.common.model.Course;

/**
 * A tap on an open course enters it; the grid's trailing empty cells do nothing.
 */
public class CourseItemClickListener implements AdapterView.OnItemClickListener {
    private final OpenClassActivity activity;

    public CourseItemClickListener(OpenClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Course course = (Course) parent.getItemAtPosition(position);
        if (course != null) {
            activity.enterCourse(course);
        }
    }
}
