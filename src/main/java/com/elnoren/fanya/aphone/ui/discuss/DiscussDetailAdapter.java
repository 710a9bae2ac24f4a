/*
 * Adapts a loaded Discuss to an ExpandableListView: each entry in replyList is a group, and that
 * reply's list_secondresults are its children. setDiscuss must be called, followed by
 * notifyDataSetChanged, before anything shows. Until then getGroupCount returns 0, which keeps the
 * list from calling the other accessors, since they do not check discuss for null. Each group row
 * has a reply link that forwards the reply's id to the listener set through
 * setDiscussReplyListener. Row views are recycled, with holder objects stored as view tags.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.view.CircleAsyncImageView;
import com.elnoren.fanya.aphone.view.DiscussReplyView;
import com.elnoren.fanya.common.FyConstantModule;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.ApiConstants;
import com.elnoren.fanya.common.model.Discuss;
import com.elnoren.fanya.common.model.DiscussReply;
import com.elnoren.fanya.common.model.SecondDiscussReply;

public class DiscussDetailAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private Discuss discuss;
	private DiscussReplyView.DiscussReplyListener drl_reply;

	public DiscussDetailAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public void setDiscuss(Discuss discuss) {
		this.discuss = discuss;
	}

	public void setDiscussReplyListener(DiscussReplyView.DiscussReplyListener drl_reply) {
		this.drl_reply = drl_reply;
	}

	@Override
	public int getGroupCount() {
		// A null discuss or a null replyList both give 0 groups, so the list stays empty until
		// data arrives.
		return (null == discuss || null == discuss.replyList) ? 0 : discuss.replyList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		DiscussReply dr = discuss.replyList.get(groupPosition);
		// A reply without a second-level list has no children; this is the only accessor that
		// checks that list for null, so getChild is reached only within this count.
		return (null == dr.list_secondresults) ? 0 : dr.list_secondresults.size();
	}

	@Override
	public DiscussReply getGroup(int groupPosition) {
		return discuss.replyList.get(groupPosition);
	}

	@Override
	public SecondDiscussReply getChild(int groupPosition, int childPosition) {
		return discuss.replyList.get(groupPosition).list_secondresults.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so an id says nothing about which
		// reply it was once the data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child id is unique only within its group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Hoder hoder;
		// A row is inflated once; initViews stores its Hoder as the tag, and recycled rows are
		// only rebound.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discuss_detail, null);
			hoder = new Hoder();
			hoder.initViews(convertView);
		} else {
			hoder = (Hoder) convertView.getTag();
		}
		final DiscussReply reply = discuss.replyList.get(groupPosition);
		String iconUrl = String.format(ApiConstants.URL_MOOC_USER_IMAGE, reply.chaoxingid);
		if (Global.isASystem) {
			iconUrl = iconUrl.replace(FyConstantModule.URL_MOOC_BASE, FyConstantModule.URL_MOOC_BASE_A);
		}
		hoder.icon.setImageUrl(iconUrl, R.drawable.default_head);
		if (reply.role == 1) {
			hoder.creator.setText(reply.creatorname + "[老师]");
		} else {
			hoder.creator.setText(reply.creatorname);
		}
		hoder.createTime.setText(DateUtils.getDateTimeStr(reply.createtime));
		hoder.wv_content.loadDataWithBaseURL("about:blank", reply.content, "text/html", "utf-8", null);
		// Floors start at #2, so group 0 shows "#2" and group 4 shows "#6", leaving the first
		// number for the topic in the header.
		hoder.tv_floor.setText("#" + (groupPosition + 2));
		// The listener is rebuilt on every bind, so a recycled row always targets the reply it now
		// shows.
		hoder.tv_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCLickReply(reply, groupPosition);
			}
		});

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Hoder2 hoder2;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discuss_second, null);
			hoder2 = new Hoder2();
			hoder2.initViews(convertView);
		} else {
			hoder2 = (Hoder2) convertView.getTag();
		}
		SecondDiscussReply secReply = getChild(groupPosition, childPosition);
		// Here role is a String compared to "1", unlike the int role on topics and first-level
		// replies; calling equals on the literal also copes with a null role.
		if ("1".equals(secReply.role)) {
			hoder2.creator.setText(secReply.creater_name + "[老师]");
		} else {
			hoder2.creator.setText(secReply.creater_name);
		}
		hoder2.createTime.setText(DateUtils.getDateTimeStr(secReply.create_time));
		hoder2.wv_content.loadDataWithBaseURL("about:blank", secReply.content, "text/html", "utf-8", null);
		// The divider shows only under a group's last child, closing off that thread before the
		// next group.
		if (isLastChild) {
			hoder2.v_line.setVisibility(View.VISIBLE);
		} else {
			hoder2.v_line.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private class Hoder {

		private WebView wv_content;
		private CircleAsyncImageView icon;
		private TextView creator;
		private TextView createTime;
		private TextView content;
		private TextView tv_floor;
		private TextView tv_reply;

		public void initViews(View convertView) {
			icon = (CircleAsyncImageView) convertView.findViewById(R.id.icon);
			creator = (TextView) convertView.findViewById(R.id.tv_creator);
			createTime = (TextView) convertView.findViewById(R.id.tv_time);
			content = (TextView) convertView.findViewById(R.id.tv_content);
			tv_floor = (TextView) convertView.findViewById(R.id.tv_floor);
			tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
			wv_content = (WebView) convertView.findViewById(R.id.wv_content);
			convertView.setTag(this);
		}

	}

	private class Hoder2 {
		private WebView wv_content;
		private TextView creator;
		private TextView createTime;
		private TextView content;
		private View v_line;

		public void initViews(View convertView) {
			creator = (TextView) convertView.findViewById(R.id.tv_creator);
			createTime = (TextView) convertView.findViewById(R.id.tv_time);
			content = (TextView) convertView.findViewById(R.id.tv_content);
			v_line = convertView.findViewById(R.id.v_line);
			wv_content = (WebView) convertView.findViewById(R.id.wv_content);
			convertView.setTag(this);
		}

	}

	/**
	 * Passes the reply's id as the rootid for the reply box, and does nothing when no listener is
	 * set.
	 */
	public void onCLickReply(DiscussReply reply, int position) {
		if (null != drl_reply) {
			drl_reply.showReplyView(discuss, reply.id, position);
		}
	}
}
