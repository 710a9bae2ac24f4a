/*
 * Runs on its own thread and fetches the course profile from the server. It then switches to the
 * UI thread to end the activity's loading state, and either reports an error or opens the course's
 * chapter screen.
 */
package com.elnoren.fanya.aphone.ui.openclass;

import android.content.Intent;
import android.widget.Toast;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Course;

/**
 * Loads the course's profile and opens it as an open course (no class).
 */
public class CourseEnterTask extends Thread {
    private final OpenClassActivity activity;
    private final Course course;

    public CourseEnterTask(OpenClassActivity activity, Course course) {
        this.activity = activity;
        this.course = course;
    }

    @Override
    public void run() {
        final Course profile = Api.courseProfile(activity, course.id);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The loading flag and dialog are cleared before the result is checked, so they
                // never stay set after the request, whether it failed or not.
                activity.loading = false;
                activity.progressDialog.dismiss();
                if (profile == null) {
                    Toast.makeText(activity, R.string.error_data, Toast.LENGTH_LONG).show();
                    return;
                }
                // A null class marks an open-course entry, and EXTRA_FROM tells
                // CourseKnowledgeActivity the same.
                Global.curClazz = null;
                // The fetched profile becomes the current course instead of the tapped list item,
                // so the next screen sees what the server returned.
                Global.curCourse = profile;
                activity.startActivity(new Intent(activity, CourseKnowledgeActivity.class)
                        .putExtra(CourseKnowledgeActivity.EXTRA_FROM, CourseKnowledgeActivity.FROM_OPEN_COURSE));
            }
        });
    }
}
