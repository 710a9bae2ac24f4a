/*
 * Binds notices to compact rows of sender, date and time, and title, with no avatar or body text.
 * setList swaps in the backing list, which the caller then follows with notifyDataSetChanged;
 * getItem gives StudentNoticeActivity the Notice for a tapped row. Hoder.initViews finds a row's
 * views once and stores itself as the row's tag so recycled rows reuse it.
 */
package com.elnoren.fanya.aphone.ui.notice;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.model.Notice;

import java.util.ArrayList;

/**
 * 课程公告列表的Adpater
 */
public class StudentNoticeAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Notice> list;

	public StudentNoticeAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns the same list object the adapter is reading, not a copy.
	 */
	public ArrayList<Notice> getList() {
		return list;
	}

	public void setList(ArrayList<Notice> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A list that was never set shows as an empty list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Notice getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The notice id string is parsed as a long; a non-numeric id throws NumberFormatException.
		return Long.parseLong(list.get(position).id);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hoder hoder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course_notice, null);
			hoder = new Hoder();
			hoder.initViews(convertView);
		} else {
			hoder = (Hoder) convertView.getTag();
		}
		Notice notice = list.get(position);

		// Shows date and time, unlike NoticeAdapter, which shows only the date.
		hoder.notice_createTime.setText(DateUtils.getDateTimeStr(notice.insertime));
		// 加【老师】
		hoder.notice_creator.setText(notice.senderName + "[老师]");
		// The title goes through Html.fromHtml so any tags in it render as formatting rather than
		// as text.
		hoder.notice_title.setText(Html.fromHtml(notice.title));

		return convertView;

	}

	private class Hoder {
		private TextView notice_creator, notice_createTime, notice_title;

		public void initViews(View convertView) {
			notice_creator = (TextView) convertView.findViewById(R.id.tv_notice_creator);
			notice_createTime = (TextView) convertView.findViewById(R.id.tv_notice_time);
			notice_title = (TextView) convertView.findViewById(R.id.tv_notice_title);
			// getView reads this tag back when a row is recycled, so it has to be set when the
			// views are first found.
			convertView.setTag(this);
		}
	}
}
