/*
 * Shows a student the notices of the current course and class, and opens a detail screen when one
 * is tapped. onCreate attaches a StudentNoticeAdapter and calls the base class's load() once;
 * doInBackground fetches the list and loadSuccess hands it to the adapter and redraws.
 */
package com.elnoren.fanya.aphone.ui.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.common.BaseHttpLoadActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Notice;

import java.util.ArrayList;

/**
 * 学生版
 */
public class StudentNoticeActivity extends BaseHttpLoadActivity<Void, ArrayList<Notice>> {
	private ListView lv_notice;
	private StudentNoticeAdapter noticeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_notice);
		// Without a current course there is nothing to fetch, so the screen closes instead of
		// building the list.
		if (Global.curCourse == null) {
			finish();
		} else {

			lv_notice = (ListView) findViewById(R.id.lv_student_notice);

			noticeAdapter = new StudentNoticeAdapter(this);
			lv_notice.setAdapter(noticeAdapter);
			lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Notice notice = noticeAdapter.getItem(position);
					showNotice(notice);
				}
			});

			load();
		}
	}

	/**
	 * The Notice travels as a Serializable extra under the key "notice", which
	 * StudentNoticeDetailActivity reads back.
	 */
	public void showNotice(Notice notice) {
		Intent intent = new Intent(this, StudentNoticeDetailActivity.class);
		intent.putExtra("notice", notice);
		startActivity(intent);
	}

	/**
	 * Only calls super, so the list is not reloaded when the user returns from a detail screen.
	 */
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void loadSuccess(int pos, ArrayList<Notice> result) {
		noticeAdapter.setList(result);
		noticeAdapter.notifyDataSetChanged();
	}

	@Override
	protected ArrayList<Notice> doInBackground(int pos) {
		// Fetches with the current course id, the role string "s" and the current class id.
		return Api.getClassNotification(this, Global.curCourse.id, "s", Global.curClazz.id);
	}
}
