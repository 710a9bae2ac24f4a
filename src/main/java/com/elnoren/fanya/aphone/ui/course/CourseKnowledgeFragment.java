package com.elnoren.fanya.aphone.ui.course;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.common.BaseHttpLoadFragment;
import com.android.common.utils.LogUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.http.ApiResult;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;

public class CourseKnowledgeFragment extends BaseHttpLoadFragment<Void, ApiResult> implements AdapterView.OnItemClickListener {
	public static String curKnowledgeId;
	public static boolean change = true;
	private KnowledgeAdapter adapter;
	private ListView listView;
	private int showKnowledgeStatus = 0;
	private boolean firstLoad = true;

	@Override
	protected void loadSuccess(ApiResult result) {
		updateStatus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_course_knowledge, null);
		listView = (ListView) view.findViewById(R.id.listView);
		View header = inflater.inflate(R.layout.item_course_detail_chapter_header, null);
		listView.addHeaderView(header, null, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	@Override
	protected ApiResult doInBackground() {
		for (int i = 0; i < 3; i++) {
			try {
				Api.updateStatus(getActivity(), Global.curCourse, ((Clazz) Global.curClazz).id);
				break;
			} catch (Exception e) {
				LogUtils.e("updateStatus error!", e);
			}
		}
		return new ApiResult();
	}

	private void updateStatus() {
		if (Global.curCourse != null) {
			if (getActivity() instanceof CourseKnowledgeActivity) {
				((CourseKnowledgeActivity) getActivity()).showUnfinishedJobCounts();
			}
			if (adapter == null) {
				adapter = new KnowledgeAdapter(getActivity(), Global.curCourse.chapterList);
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			if (change) {
				int index = adapter.getCurSelIndex();
				listView.setSelection(index);
			}
		}
	}

	protected void load() {
		if (showKnowledgeStatus == 0) {
			if (firstLoad) {
				super.load();
				firstLoad = false;
			} else {
				super.load(false);
			}
		} else {
			if (Global.curCourse.chapterList != null) {
				for (Knowledge knowledge : Global.curCourse.chapterList) {
					if (showKnowledgeStatus == 1) {
						knowledge.setShowStatus(KnowledgeShowStatus.OPEN);
					} else if (showKnowledgeStatus == 2) {
						knowledge.setShowStatus(KnowledgeShowStatus.LOCK);
					}
				}
			}
			updateStatus();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (loadingView == null || (loadingView != null && !loadingView.isLoading())) {
			Knowledge chapter = (Knowledge) listView.getItemAtPosition(position);
			if (chapter.layer != 1) {
				if (chapter.getShowStatus() == KnowledgeShowStatus.LOCK) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("提示");
					builder.setMessage(R.string.lock_knowledge_tip);
					builder.setPositiveButton("确定", null);
					builder.show();
				} else {
					KnowledgePagerActivity.chapterId = chapter.id;
					Intent intent = new Intent(getActivity(), KnowledgePagerActivity.class);
					startActivity(intent);
				}

			}

		}
	}

}
