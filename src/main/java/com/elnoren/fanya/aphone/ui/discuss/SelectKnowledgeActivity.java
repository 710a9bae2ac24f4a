/*
 * Lets the user tick chapters of the current course and returns the ticked ids to the caller.
 * Incoming ids from the "selectedIds" extra are turned into list positions through chapterMap.
 * Taps toggle those positions in mCheckStates, and the adapter reads them when drawing rows. On
 * confirm the positions are mapped back to ids through chapterList and returned with RESULT_OK.
 * Both directions rely on chapterList indexes matching each Knowledge's listPosition.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.BaseActivity;
import com.android.common.utils.UnitConverter;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.model.Knowledge;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 讨论选择讨论对应的章节
 *
 */
public class SelectKnowledgeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ListView listView;
	private KnowledgeAdapter adapter;
	
	/**
	 * Keyed by position in Global.curCourse.chapterList, not by knowledge id. Unticked rows may
	 * remain as false entries.
	 */
	SparseBooleanArray mCheckStates = new SparseBooleanArray();
	
	public static final String EXTRA_SELECTED_IDS = "selectedIds";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_chapter_activity);
		
		// The confirm listener is wired before the course check, but finish() follows at once when
		// no course exists.
		findViewById(R.id.confirm).setOnClickListener(this);
		
		if(Global.curCourse==null) {
			finish();
			return;
		}
		
		@SuppressWarnings("unchecked")
		ArrayList<String> selectedIds = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_SELECTED_IDS);
		if(selectedIds!=null && !selectedIds.isEmpty()) {
			HashMap<String,Knowledge> map = Global.curCourse.chapterMap;
			for(String id : selectedIds) {
				// Each preselected id is looked up in chapterMap and its listPosition is marked
				// checked.
				mCheckStates.put(map.get(id).listPosition, true);
			}
		}
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		adapter = new KnowledgeAdapter(Global.curCourse.chapterList);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			Intent data = new Intent();
			ArrayList<String> selectedIds = new ArrayList<>();
			ArrayList<Knowledge> list = Global.curCourse.chapterList;
			// Only entries whose value is true are returned, because unticking leaves a false
			// entry rather than removing the key. Keys iterate in ascending order, so ids come
			// back in list order.
			for(int i=0;i<mCheckStates.size();i++) {
				if(mCheckStates.valueAt(i)) {
					selectedIds.add(list.get(mCheckStates.keyAt(i)).id);
				}
			}
			data.putExtra(EXTRA_SELECTED_IDS, selectedIds);
			setResult(RESULT_OK, data);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Toggles the tapped position, and notifyDataSetChanged redraws the checkboxes from
		// mCheckStates.
		if(mCheckStates.get(position,false)) {
			mCheckStates.put(position, false);
		}else {
			mCheckStates.put(position, true);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	class KnowledgeAdapter extends BaseAdapter {

		public KnowledgeAdapter(ArrayList<Knowledge> list) {
			this.list = list;
		}

		private ArrayList<Knowledge> list;
		@Override
		public int getCount() {
			return list!=null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list!=null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Rows are identified by position alone, so every id is 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {
			ViewHolder holder = null;
			if(convertView==null) {
				convertView = LayoutInflater.from(SelectKnowledgeActivity.this)
						.inflate(R.layout.select_chapter_item, null);
				holder = new ViewHolder();
				holder.titleTextView = (TextView) convertView.findViewById(R.id.title);
				holder.indexTextView = (TextView) convertView.findViewById(R.id.index);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkBox);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			Knowledge chapter = list.get(position);
			// Top-layer chapters show their label in a separate index view; deeper layers put the
			// label inline before the name.
			if(chapter.layer==1) {
				holder.indexTextView.setVisibility(View.VISIBLE);
				holder.indexTextView.setText(chapter.label);
				holder.titleTextView.setText(chapter.name);
			}else {
				holder.indexTextView.setVisibility(View.GONE);
				holder.titleTextView.setText(chapter.label+" "+chapter.name);
			}
			// Indents 20dp per layer below the first, so layer 1 gets no indent and layer 3 gets
			// 40dp converted to pixels.
			holder.titleTextView.setPadding((chapter.layer-1) * UnitConverter.dip2px(SelectKnowledgeActivity.this, 20), 0, 0, 0);
			// Set on every bind because recycled rows keep the previous row's checked state.
			holder.checkbox.setChecked(mCheckStates.get(position, false));
			return convertView;
		}
		
		class ViewHolder{
			TextView titleTextView;
			TextView indexTextView;
			CheckBox checkbox;
		}
		
	}
	
}
