/*
 * Shows the signed-in user's classes in a grid and opens a class's knowledge screen when one is
 * tapped. Each resume clears the shared Global selection and reloads the list from Api.myClazz.
 * loadSuccess fills the adapter and sets Global.updateClazz, the flag TeacherClassActivity checks
 * on resume. A tap runs goTo, which fetches the course profile on a worker thread before setting
 * Global.curClazz and starting the activity.
 */
package com.elnoren.fanya.aphone.ui.courselist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.common.BaseHttpLoadFragment;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.course.CourseAdapter;
import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

import java.util.ArrayList;

public class MyClassFragment extends BaseHttpLoadFragment<Void, ArrayList<Clazz>> {
	private CourseAdapter adapter;
	private View pgWait;
	/**
	 * True while a goTo request is running; it blocks repeated taps until the UI callback clears
	 * it.
	 */
	private boolean sending;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =	 inflater.inflate(R.layout.myclass_activity, null);
		
		GridView gridView = (GridView) view.findViewById(R.id.gv_course);
		pgWait = view.findViewById(R.id.pgWait);
		pgWait.setVisibility(View.GONE);
		adapter = new CourseAdapter(getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				final Clazz mClazz = (Clazz) adapter.getItem(i);
				if (null == mClazz) return;
				Intent intent = new Intent(getActivity(), CourseKnowledgeActivity.class);
				intent.putExtra("from", 1);
				goTo(mClazz, intent);
			}
		});
	
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Cleared so that Global holds only a course chosen by the next goTo.
		Global.curClazz = null;
		Global.curCourse = null;
		load();
	}
	
	
	/**
	 * 跳转
	 */
	private void goTo(final Clazz mClazz, final Intent intent) {
		if (!sending) {
			sending = true;
			pgWait.setVisibility(View.VISIBLE);
			// The activity is captured on the UI thread because getActivity() returns null once
			// the fragment is detached.
			final Activity activity = getActivity();
			new Thread() {
				public void run() {
					Global.curCourse = Api.courseProfile(activity, mClazz.course.id);
					// Visit statistics are sent only when the profile loaded. Nothing is posted
					// back if the activity is finishing.
					if(!activity.isFinishing()){
						if (null != Global.curCourse) {
							Api.getVisitStatistics(activity, Global.curCourse.id, mClazz.id);
						}
						activity.runOnUiThread(new Runnable() {
							public void run() {
								pgWait.setVisibility(View.GONE);
								sending = false;
								if (null == Global.curCourse) {
									Toast.makeText(activity, R.string.error_data, Toast.LENGTH_LONG).show();
								} else {
									// The class is stored only after a profile arrived, and its
									// course is replaced by the fetched profile before the next
									// screen starts.
									Global.curClazz = mClazz;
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
	protected void loadSuccess(ArrayList<Clazz> data) {
		Global.updateClazz = true;
		adapter.setListClazz(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected ArrayList<Clazz> doInBackground() {
		return Api.myClazz(getActivity(), MoocConfig.getUser(getActivity()).userid);
	}
}
