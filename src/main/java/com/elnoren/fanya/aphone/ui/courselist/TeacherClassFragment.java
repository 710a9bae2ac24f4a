/*
 * Fragment form of the teacher course list, which MyClassActivity shows for teachers: courses from
 * Api.teachCourse appear as expanded groups with their classes as children. Every resume clears
 * the shared Global selection and reloads, and loadSuccess sets Global.updateClazz. A child tap
 * stores the group's class list in Global.myClazzList and runs goTo. goTo loads the course profile
 * by courseid on a worker thread, then sets Global.curClazz and starts the knowledge screen.
 */
package com.elnoren.fanya.aphone.ui.courselist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.android.common.BaseHttpLoadFragment;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.course.ClassCourseAdapter;
import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

import java.util.ArrayList;

public class TeacherClassFragment extends BaseHttpLoadFragment<Void, ArrayList<Course>> {
	private ExpandableListView lv_class;
	private View pgWait;
	/**
	 * Guards goTo against overlapping requests until its UI callback runs.
	 */
	private boolean sending;
	private ClassCourseAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =	 inflater.inflate(R.layout.teacherclass_activity, null);
		lv_class = (ExpandableListView) view.findViewById(R.id.lv_class);
		pgWait = view.findViewById(R.id.pgWait);
		pgWait.setVisibility(View.GONE);
		adapter = new ClassCourseAdapter(getActivity());
		lv_class.setAdapter(adapter);
		lv_class.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
				Global.myClazzList = adapter.getGroup(groupPosition).clazzList;
				Clazz clazz = adapter.getChild(groupPosition, childPosition);
				// A null child leaves the click unhandled by returning false.
				if(clazz == null) return false;
				Intent intent = new Intent(getActivity(), CourseKnowledgeActivity.class);
				intent.putExtra("from", 1);
				goTo(clazz, intent);
				return true;
			}
		});
		
		return view;
	}
	
	
	/**
	 * 跳转
	 */
	private void goTo(final Clazz clazz, final Intent intent) {
		if (!sending) {
			sending = true;
			pgWait.setVisibility(View.VISIBLE);
			// Captured on the UI thread because getActivity() returns null after the fragment is
			// detached.
			final Activity activity = getActivity();
			new Thread() {
				public void run() {
					Global.curCourse = Api.courseProfile(activity, clazz.courseid);
					// Nothing is posted back when the activity is finishing.
					if(!activity.isFinishing()){
						activity.runOnUiThread(new Runnable() {
							public void run() {
								pgWait.setVisibility(View.GONE);
								sending = false;
								if (null == Global.curCourse) {
									Toast.makeText(activity, R.string.error_data, Toast.LENGTH_LONG).show();
								} else {
									// The tapped class becomes the shared selection, with its
									// course replaced by the freshly fetched profile.
									Global.curClazz = clazz;
									Global.curClazz.course = Global.curCourse;
									activity.startActivity(intent);
								}
							}
						});
					}
				}
			}.start();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Global.curClazz = null;
		Global.curCourse = null;
		// Unlike TeacherClassActivity, this fragment reloads on every resume rather than only when
		// Global.updateClazz is set.
		load();
	}
	

	@Override
	protected void loadSuccess(ArrayList<Course> data) {
		Global.updateClazz = true;
		adapter.setListCourse(data);
		adapter.notifyDataSetChanged();
		// 展开列表
		expandList();
	}

	@Override
	protected ArrayList<Course> doInBackground() {
		return Api.teachCourse(getActivity());
	}
	
		
	
	
	/**
	 * 展开
	 */
	public void expandList() {
		int count = adapter.getGroupCount();
		// Expands each group index from 0 to count - 1.
		for (int i = 0; i < count; i++) {
			lv_class.expandGroup(i);
		}
	}

	
	
	
}
