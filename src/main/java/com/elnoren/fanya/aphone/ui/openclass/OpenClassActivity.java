/*
 * Shows a grid of open courses fetched from Api and enters a course when it is tapped. The course
 * list comes from loadInBackground and reaches the CourseAdapter through onLoadFinished. A tap
 * goes through CourseItemClickListener to enterCourse, which allows only one CourseEnterTask while
 * the loading flag is set. The refresh button is used only when MoocConfig reports no login.
 */
package com.elnoren.fanya.aphone.ui.openclass;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.android.common.BaseLoadActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.course.CourseAdapter;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Course;

import java.util.ArrayList;

public class OpenClassActivity extends BaseLoadActivity {

    CourseAdapter adapter;
    /**
     * Set when a CourseEnterTask starts; while true, enterCourse ignores further calls.
     */
    boolean loading;
    ProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanya_open_class);

        GridView sourceView = (GridView) findViewById(R.id.sources);
        Button refreshButton = (Button) findViewById(R.id.refresh_btn);
        adapter = new CourseAdapter(this);
        sourceView.setAdapter(adapter);
        // Logged-out users get the button wired to OpenButtonClickListener; for logged-in users it
        // is removed from the layout.
        if (!MoocConfig.isLogin(this)) {
            refreshButton.setOnClickListener(new OpenButtonClickListener(this));
        }
        else {
            refreshButton.setVisibility(View.GONE);
        }
        sourceView.setOnItemClickListener(new CourseItemClickListener(this));

        startLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onLoadFinished(Object result) {
        // Safe to cast only because loadInBackground returns the ArrayList<Course> built by
        // loadCourses.
        ArrayList<Course> courses = (ArrayList<Course>) result;
        showCourses(courses);
    }
    
    @Override
    protected Object loadInBackground() {
        ArrayList<Course> courses = loadCourses();
        return courses;
    }

    protected void showCourses(ArrayList<Course> courses) {
        adapter.setListCourse(courses);
        adapter.notifyDataSetChanged();
    }

    protected ArrayList<Course> loadCourses() {
        // 20 is passed to the API call unchanged.
        ArrayList<Course> courses = Api.getOpenCourses(20);
        return courses;
    }

    void enterCourse(Course course) {
        if (!loading) {
            loading = true;
            // The first call creates the dialog; later calls show the same dialog again.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, null, getString(R.string.info_enter_class));
            }
            else {
                progressDialog.show();
            }
            (new CourseEnterTask(this, course)).start();
        }
    }
}
