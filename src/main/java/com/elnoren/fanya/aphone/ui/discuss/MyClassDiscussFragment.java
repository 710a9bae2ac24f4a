/*
 * Fragment form of the class discussion list, with an elite-only checkbox filter and a bottom bar
 * that hides while scrolling down. Views are found in onCreateView, the adapter and clazz are set
 * in onActivityCreated, and onResume starts load(), which fetches through doInBackground and
 * delivers the result to loadSuccess. Toggling the checkbox runs load() again, so each fetch uses
 * the current filter.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.BaseHttpLoadFragment;
import com.android.common.widget.LoadingView;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Discuss;

import java.util.ArrayList;

/**
 * The one-argument constructor carries the knowledge id; the no-argument one leaves it null.
 */
@SuppressLint("ValidFragment")
public class MyClassDiscussFragment extends
		BaseHttpLoadFragment<Void,ArrayList<Discuss>> implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,AbsListView.OnScrollListener{

	private Clazz clazz;
	private MyClassDiscussAdapter adapter;
	private ListView lv_discuss;
	private CheckBox cb_delicate;
	
	private String knowledgeId;
	
	private RelativeLayout rl_bottom;
	/**
	 * Index of the first visible row at the last onScroll, used to work out the scroll direction.
	 */
	private int current =0;
	
	public MyClassDiscussFragment(){
		
	}
	
	public MyClassDiscussFragment(String knowledgeId) {
		this.knowledgeId = knowledgeId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_myclass_discuss, null);
		rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
		lv_discuss = (ListView) view.findViewById(R.id.lv_discuss);
		loadingView = (LoadingView) view.findViewById(R.id.loading_view);
		cb_delicate = (CheckBox) view.findViewById(R.id.cb_show_elite);
		cb_delicate.setOnCheckedChangeListener(this);
		
		view.findViewById(R.id.btn_new_discuss).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set here rather than in onCreateView. doInBackground reads clazz.id, and onResume, which
		// starts the load, comes after this in the lifecycle.
		clazz = Global.curClazz;
		adapter = new MyClassDiscussAdapter(getActivity());
		lv_discuss.setAdapter(adapter);
		lv_discuss.setOnScrollListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_new_discuss:
			Intent intent = new Intent(getActivity(), DiscussNewActivity.class);
			// Pre-selects the fragment's knowledge item on the new discussion screen when one was
			// given.
			if(!TextUtils.isEmpty(knowledgeId)) {
				ArrayList<String> list = new ArrayList<String>();
				list.add(knowledgeId);
				intent.putExtra("selectedIds", list);
			}
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	// 构造select的tab的View
	public static View getTab(Context context, String title, int bg) {
		// Same tab builder as the activity's: the background is applied only for a nonzero
		// resource id.
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.course_center_tab, null);
		if (bg != 0)
			view.setBackgroundResource(bg);
		TextView textView = (TextView) view.findViewById(R.id.title);
		textView.setText(title);
		return view;
	}
	

	@Override
	protected void loadSuccess(ArrayList<Discuss> result) {
		adapter.setList(result);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected ArrayList<Discuss> doInBackground() {
		// The checkbox state is read on the background call, so each load reflects the filter at
		// the moment it runs.
		return Api.discuss(getActivity(), clazz.id,knowledgeId,clazz.course,cb_delicate.isChecked());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Any check change reloads the whole list with the new filter.
		load();
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d("tag", "firstVisibleItem="+firstVisibleItem);
		
		// When the first visible index rises the list moved down and the bar hides; when it falls
		// the bar shows; when it is unchanged the bar keeps its state. For example, current 3 then
		// first 5 hides it, and a later 4 shows it again.
		if(firstVisibleItem > current){
			rl_bottom.setVisibility(View.GONE);
		}else if(firstVisibleItem < current){
			rl_bottom.setVisibility(View.VISIBLE);
		}
		
		// Stored after comparing, so the next callback compares against this position.
		current = firstVisibleItem;
	}

}
