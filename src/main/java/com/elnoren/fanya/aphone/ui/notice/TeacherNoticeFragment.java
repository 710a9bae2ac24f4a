/*
 * Shows the teacher the notices of the class held in Global.curClazz, with a bottom bar whose
 * button opens NewNoticeActivity. onActivityCreated saves the class and attaches a
 * TeacherNoticeAdapter, and onResume calls load() every time, so the list is fetched again after
 * returning from writing a notice. doInBackground fetches with the saved class's course id, the
 * role string "t" and the class id, and loadSuccess gives the result to the adapter. onScroll
 * hides the bottom bar while the list moves down through the items and shows it again when it
 * moves back up.
 */
package com.elnoren.fanya.aphone.ui.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.common.BaseHttpLoadFragment;
import com.android.common.widget.LoadingView;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Notice;

import java.util.ArrayList;

public class TeacherNoticeFragment extends BaseHttpLoadFragment<Void, ArrayList<Notice>> implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, android.widget.AbsListView.OnScrollListener {
	private ListView lv_teacher_notice;
	private TeacherNoticeAdapter adapter;
	private Notice notice;
	private Clazz clazz;
	private RelativeLayout rl_bottom_notice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_teacher_notice, null);
		// loadingView is a field of the base fragment, set here from the inflated layout.
		loadingView = (LoadingView) view.findViewById(R.id.loading_view);
		rl_bottom_notice = (RelativeLayout) view.findViewById(R.id.rl_bottom_notice);
		lv_teacher_notice = (ListView) view.findViewById(R.id.lv_teacher_notice);
		view.findViewById(R.id.btn_new_notice).setOnClickListener(this);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The class is captured once here, and each later fetch uses this saved copy rather than
		// reading Global.curClazz again.
		clazz = Global.curClazz;
		adapter = new TeacherNoticeAdapter(getActivity());
		lv_teacher_notice.setAdapter(adapter);
		lv_teacher_notice.setOnScrollListener(this);
	}

	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up a notice published in NewNoticeActivity.
		load();
	};

	@Override
	protected void loadSuccess(ArrayList<Notice> result) {
		adapter.setList(result);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected ArrayList<Notice> doInBackground() {
		return Api.getClassNotification(getActivity(), clazz.courseid, "t", clazz.id);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Any checked-state change triggers a full reload.
		load();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_new_notice) {
			Intent intent = new Intent(getActivity(), NewNoticeActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * The first visible position from the previous onScroll call, used to tell the scroll
	 * direction.
	 */
	private int current = 0;

	@Override
	public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// When the first visible position goes from 3 to 5 the bar hides, from 5 to 4 it shows
		// again, and an unchanged position leaves it as it was.
		if (firstVisibleItem > current) {
			// 上移
			rl_bottom_notice.setVisibility(View.GONE);
		} else if (firstVisibleItem < current) {
			// 下移
			rl_bottom_notice.setVisibility(View.VISIBLE);
		}
		current = firstVisibleItem;

	}
}
