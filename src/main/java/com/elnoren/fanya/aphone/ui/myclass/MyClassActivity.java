/*
 * Shows the signed-in user's classes in a grid and opens one when it is tapped. loadInBackground
 * fetches the list through DataLoader, and onLoadFinished receives it as an untyped Object and
 * hands it to the CourseAdapter. A tap goes through ClassItemClickListener to enterClass, which
 * shows a progress dialog and starts a ClassEnterTask. The loading flag allows only one enter
 * task, and the AppState selection is cleared whenever the screen resumes.
 */
package com.elnoren.fanya.aphone.ui.myclass;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.GridView;

import com.android.common.BaseLoadActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.course.CourseAdapter;
import com.elnoren.fanya.common.AppState;
import com.elnoren.fanya.common.UserSession;
import com.elnoren.fanya.common.api.DataLoader;
import com.elnoren.fanya.common.model.Clazz;

import java.util.ArrayList;

public class MyClassActivity extends BaseLoadActivity {

    CourseAdapter adapter;
    /**
     * While true, enterClass does nothing more; it is set when a ClassEnterTask starts.
     */
    boolean loading;
    ProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanya_my_classes);

        GridView sourceView = (GridView) findViewById(R.id.sources);
        adapter = new CourseAdapter(this);
        sourceView.setAdapter(adapter);
        sourceView.setOnItemClickListener(new ClassItemClickListener(this));

        startLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the list drops the selected class and course, which other screens such as
        // the discussion list read from AppState.
        AppState.currentClazz = null;
        AppState.currentCourse = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true swallows every touch while loadingView reports loading; with no
        // loadingView, touches go to the default handling.
        if (loadingView == null || !loadingView.isLoading()) {
            return super.onTouchEvent(event);
        }
        else {
            return true;
        }
    }

    
    @SuppressWarnings("unchecked")
    @Override
    protected void onLoadFinished(Object result) {
        // This cast holds only because loadInBackground returns the ArrayList<Clazz> built by
        // loadClasses.
        ArrayList<Clazz> classes = (ArrayList<Clazz>) result;
        showClasses(classes);
    }
    
    @Override
    protected Object loadInBackground() {
        ArrayList<Clazz> classes = loadClasses();
        return classes;
    }

    final void enterClass(Clazz clazz, Intent config) {
        if (!loading) {
            loading = true;
            // The dialog is created on the first call and reused by showing it again on later
            // calls.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, null, getString(R.string.info_enter_class));
            }
            else {
                progressDialog.show();
            }
            (new ClassEnterTask(this, clazz, config)).start();
        }
    }

    protected void showClasses(ArrayList<Clazz> classes) {
        adapter.setClazzes(classes);
        adapter.notifyDataSetChanged();
    }

    protected ArrayList<Clazz> loadClasses() {
        // UserSession.getUser(this) is dereferenced directly, so a user must be in the session
        // before loading starts.
        ArrayList<Clazz> classes = DataLoader.getClazzes(this, UserSession.getUser(this).userid);
        return classes;
    }
    
    
}
