/*
 * Lists the courses a teacher teaches, with each course expanded to show its classes, and opens
 * the knowledge screen for a tapped class. The list comes from Api.teachCourse. loadSuccess clears
 * Global.updateClazz, which the class-list fragments set after their own loads, and onResume
 * reloads only while that flag is set. A child tap stores the group's class list in
 * Global.myClazzList and runs goTo, which fetches the course profile by clazz.courseid off the UI
 * thread.
 */
package com.elnoren.fanya.aphone.ui.courselist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.android.common.BaseHttpLoadActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.course.ClassCourseAdapter;
import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

import java.util.ArrayList;

public class TeacherClassActivity extends BaseHttpLoadActivity<Void, ArrayList<Course>> {
	private ExpandableListView lv_class;
	private View pgWait;
	/**
	 * Set while a goTo request is running, so further taps are ignored.
	 */
	private boolean sending;
	private ClassCourseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacherclass_activity);
		lv_class = (ExpandableListView) findViewById(R.id.lv_class);
		pgWait = findViewById(R.id.pgWait);
		pgWait.setVisibility(View.GONE);
		adapter = new ClassCourseAdapter(this);
		lv_class.setAdapter(adapter);
		lv_class.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
				Global.myClazzList = adapter.getGroup(groupPosition).clazzList;
				Clazz clazz = adapter.getChild(groupPosition, childPosition);
				// Returning false for a null child leaves the click unhandled.
				if(clazz == null) return false;
				Intent intent = new Intent(TeacherClassActivity.this, CourseKnowledgeActivity.class);
				intent.putExtra("from", 1);
				goTo(clazz, intent);
				return true;
			}
		});
		
		load();
	}
	
	
	/**
	 * 跳转
	 */
	private void goTo(final Clazz clazz, final Intent intent) {
		if (!sending) {
			sending = true;
			pgWait.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					Global.curCourse = Api.courseProfile(TeacherClassActivity.this, clazz.courseid);
					// No UI update is posted when the activity is finishing. Otherwise the spinner
					// is hidden and the flag cleared before either the error toast or the start of
					// the next screen.
					if(!TeacherClassActivity.this.isFinishing()){
						runOnUiThread(new Runnable() {
							public void run() {
								pgWait.setVisibility(View.GONE);
								sending = false;
								if (null == Global.curCourse) {
									Toast.makeText(TeacherClassActivity.this, R.string.error_data, Toast.LENGTH_LONG).show();
								} else {
									Global.curClazz = clazz;
									Global.curClazz.course = Global.curCourse;
									startActivity(intent);
								}
							}
						});
					}
				}
			}.start();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads each time the activity restarts, passing false to the base load.
		load(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Global.curClazz = null;
		Global.curCourse = null;
		if (Global.updateClazz) {
			load();
		}
	}
	

	@Override
	protected void loadSuccess(int pos, ArrayList<Course> data) {
		Global.updateClazz = false;
		adapter.setListCourse(data);
		adapter.notifyDataSetChanged();
		// 展开列表
		expandList();
	}

	@Override
	protected ArrayList<Course> doInBackground(int pos) {
		return Api.teachCourse(this);
	}
	
		
	
	
	/**
	 * 展开
	 */
	public void expandList() {
		// Expands every group so all classes show; for example, 3 courses expand groups 0, 1 and
		// 2.
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			lv_class.expandGroup(i);
		}
	}

	
	
	
}
