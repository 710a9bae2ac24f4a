package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.BaseListAdapter;
import com.android.common.utils.DateUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.model.Note;

public class CourseNoteAdapter extends BaseListAdapter<Note> {

	public CourseNoteAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_couse_note, null);
		}
		TextView tv_note = (TextView) convertView.findViewById(R.id.tv_note);
		TextView tv_label = (TextView) convertView.findViewById(R.id.tv_label);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		Note note = list.get(position);
		String content = Html.fromHtml(note.content).toString().trim();
		tv_note.setText(content);
		tv_time.setText(new StringBuilder(mContext.getString(R.string.last_update)).append(" ").append(DateUtils.getDateToNow(note.lastmodifytime)).toString());
		tv_label.setText(mContext.getString(R.string.from_knowledge, note.knowledge.label));
		return convertView;
	}

}
