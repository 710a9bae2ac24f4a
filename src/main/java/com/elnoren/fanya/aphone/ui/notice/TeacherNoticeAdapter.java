/*
 * Binds notices to teacher-side rows showing the sender's avatar, name with the "[老师]" suffix,
 * date and time, title and the full HTML content. setList swaps in the backing list, which the
 * caller then follows with notifyDataSetChanged. Hoder.initViews looks up a new row's views once
 * and stores itself as the row's tag, so recycled rows skip the lookup.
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
import com.elnoren.fanya.aphone.view.CircleAsyncImageView;
import com.elnoren.fanya.common.FyConstantModule;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.ApiConstants;
import com.elnoren.fanya.common.model.Notice;

import java.util.ArrayList;

public class TeacherNoticeAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Notice> list;

	public TeacherNoticeAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns the list object itself, not a copy.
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

	/**
	 * Declared to return Object, so callers must cast the result to Notice.
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Parses the notice id string as a long; a non-numeric id throws NumberFormatException.
		return Long.parseLong(list.get(position).id);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hoder hoder = null;
		// A new row is inflated only when no recycled view is offered.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_teacher_notice, null);
			hoder = new Hoder();
			hoder.initViews(convertView);
		} else {
			hoder = (Hoder) convertView.getTag();
		}
		Notice n = list.get(position);
		// The avatar URL comes from formatting n.cxid into URL_MOOC_USER_IMAGE; with
		// Global.isASystem set, URL_MOOC_BASE is replaced by URL_MOOC_BASE_A.
		String iconUrl = String.format(ApiConstants.URL_MOOC_USER_IMAGE, n.cxid);
		if (Global.isASystem) {
			iconUrl = iconUrl.replace(FyConstantModule.URL_MOOC_BASE, FyConstantModule.URL_MOOC_BASE_A);
		}
		hoder.icon_notice.setImageUrl(iconUrl, R.drawable.default_head);
		hoder.creator_notice.setText(n.senderName + "[老师]");
		hoder.createTime_notice.setText(DateUtils.getDateTimeStr(n.insertime));
		hoder.title_notice.setText(Html.fromHtml(n.title));
		// Unlike NoticeAdapter, the content keeps its paragraph tags and is rendered as full HTML;
		// null content shows empty.
		hoder.content_notice.setText(n.content == null ? "" : Html.fromHtml(n.content));
		return convertView;
	}

	private class Hoder {
		private CircleAsyncImageView icon_notice;
		private TextView creator_notice, createTime_notice, title_notice, content_notice;

		public void initViews(View convertView) {
			icon_notice = (CircleAsyncImageView) convertView.findViewById(R.id.icon_notice);
			creator_notice = (TextView) convertView.findViewById(R.id.tv_creator_notice);
			createTime_notice = (TextView) convertView.findViewById(R.id.tv_time_notice);
			title_notice = (TextView) convertView.findViewById(R.id.tv_title_notice);
			content_notice = (TextView) convertView.findViewById(R.id.tv_content_notice);
			// getView reads this tag back for recycled rows.
			convertView.setTag(this);
		}
	}

}
