/*
 * Shows every classmate of the logged-in user in one list. onCreate creates the adapter and
 * attaches it to the list view before calling load(), so the adapter exists whenever loadSuccess
 * later gives it data. doInBackground first fetches the user's classes, then fetches the students
 * of each class in turn and merges them. loadSuccess replaces the adapter's list and redraws it.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.os.Bundle;
import android.widget.ListView;

import com.android.common.BaseHttpLoadActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Classmate;
import com.elnoren.fanya.common.model.Clazz;

import java.util.ArrayList;

/**
 * The classmates of the user: the students of each of the user's classes.
 */
public class ClassmateGroupActivity extends BaseHttpLoadActivity<Void, ArrayList<Classmate>> {
    private ClassmateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classmate_group);
        adapter = new ClassmateAdapter(this);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        load();
    }

    @Override
    protected ArrayList<Classmate> doInBackground(int pos) {
        // One request fetches the classes, then one more runs per class. A failed request at any
        // step makes the whole load return null instead of showing a partial list. addAll does not
        // remove duplicates, so a student who shares two classes with the user appears twice.
        ArrayList<Clazz> classes = Api.myClazz(this, MoocConfig.getUserid(this));
        if (classes == null) {
            return null;
        }
        ArrayList<Classmate> classmates = new ArrayList<Classmate>();
        for (Clazz clazz : classes) {
            ArrayList<Classmate> students = Api.getClassmates(this, clazz.courseid, clazz.id);
            if (students == null) {
                return null;
            }
            classmates.addAll(students);
        }
        return classmates;
    }

    @Override
    protected void loadSuccess(int pos, ArrayList<Classmate> data) {
        adapter.setListClassmate(data);
        adapter.notifyDataSetChanged();
    }
}
