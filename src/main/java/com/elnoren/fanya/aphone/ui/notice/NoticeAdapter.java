/*
 * Binds a list of Notice objects to rows showing the sender's avatar, name, date, title and a
 * flattened HTML body. setListNotice swaps in the backing list, and the caller then has to call
 * notifyDataSetChanged for the rows to redraw. getView inflates a row only when none is recycled
 * and keeps its views in a Hoder stored as the row's tag.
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

public class NoticeAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Notice> listNotice;

	public NoticeAdapter(Context context) {
		this.mContext = context;
	}

	public void setListNotice(ArrayList<Notice> listNotice) {
		this.listNotice = listNotice;
	}

	@Override
	public int getCount() {
		// A list that was never set shows as an empty list.
		return listNotice == null ? 0 : listNotice.size();
	}

	@Override
	public Notice getItem(int position) {
		return listNotice.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The notice id string is parsed as a long, so an id that isn't a decimal number throws
		// NumberFormatException.
		return Long.parseLong(listNotice.get(position).id);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hoder hoder;
		// Only new rows are inflated and searched for views; recycled rows carry their Hoder in
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice, null);
			hoder = new Hoder();
			hoder.icon = (CircleAsyncImageView) convertView.findViewById(R.id.icon);
			hoder.creator = (TextView) convertView.findViewById(R.id.tv_creator);
			hoder.createTime = (TextView) convertView.findViewById(R.id.tv_time);
			hoder.title = (TextView) convertView.findViewById(R.id.tv_title);
			hoder.content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(hoder);
		} else {
			hoder = (Hoder) convertView.getTag();
		}
		Notice n = listNotice.get(position);
		// The avatar URL is built by formatting n.cxid into URL_MOOC_USER_IMAGE; when
		// Global.isASystem is set the URL_MOOC_BASE part is replaced with URL_MOOC_BASE_A.
		String iconUrl = String.format(ApiConstants.URL_MOOC_USER_IMAGE, n.cxid);
		if (Global.isASystem) {
			iconUrl = iconUrl.replace(FyConstantModule.URL_MOOC_BASE, FyConstantModule.URL_MOOC_BASE_A);
		}
		hoder.icon.setImageUrl(iconUrl, R.drawable.default_head);
		hoder.creator.setText(n.senderName);
		hoder.createTime.setText(DateUtils.getDateStr(n.insertime));
		hoder.title.setText(Html.fromHtml(n.title));
		String con = "";
		if (n.content != null) {
			// Paragraph tags are stripped so paragraphs run together in the row, and one trailing
			// line break is dropped; for example "<p>Hi</p><p>All</p><br/>" becomes
			// "Hi</p>All</p><br/>", then "HiAll<br/>", then "HiAll".
			con = n.content.replaceAll("<p>", "").replaceAll("<\\/p>", "");
			if (con.endsWith("<br/>")) {
				// Only the last break is cut, so "a<br/><br/>" becomes "a<br/>".
				con = con.substring(0, con.lastIndexOf("<br/>"));
			}
		}
		// A notice with null content shows empty text.
		hoder.content.setText(Html.fromHtml(con));
		return convertView;
	}

	private class Hoder {
		private CircleAsyncImageView icon;
		private TextView creator, createTime, title, content;
	}

}
