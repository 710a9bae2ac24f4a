/*
 * Binds Discuss items to list rows for both the discussion activity and the fragment, which
 * replace the whole list through setList and then notify. getView reuses recycled rows through a
 * holder stored as the view tag. It computes and caches on each Discuss whether the current user
 * has praised it, builds a styled title from flags, and shows which knowledge item a post belongs
 * to when the current course knows it. Tapping a row opens DiscussDetailActivity with that
 * Discuss.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.model.Discuss;
import com.elnoren.fanya.common.model.DiscussPraisePerson;
import com.elnoren.fanya.common.model.Knowledge;

import java.util.ArrayList;

public class MyClassDiscussAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Null until setList is called; getCount treats null as empty, and getItem and getItemId are
	 * only called for positions below that count.
	 */
	private ArrayList<Discuss> list;
	
	public MyClassDiscussAdapter(Context mContext) {
		this.mContext = mContext;
	}
	
	public void setList(ArrayList<Discuss> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Discuss getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Discussion ids are strings that are parsed into the numeric row id.
		return Long.parseLong(list.get(position).id);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hoder hoder ;
		// A new row inflates the layout and initViews stores the holder as the tag; a recycled row
		// takes its holder back from the tag.
		if(convertView==null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myclass_discuss, null);
			hoder = new Hoder();
			hoder.initViews(convertView);
		}else  {
			hoder = (Hoder) convertView.getTag();
		}
		
		final Discuss discuss = list.get(position);
		//未初始化用户是否点赞
		if(discuss.getCurUserPraise() == -1){
			discuss.setCurUserPraise(0);
			if(discuss.praisePersonList != null){
				String curUserUid = MoocConfig.getUserid(mContext);
				for(DiscussPraisePerson person: discuss.praisePersonList){
					if(curUserUid.equals(person.cxid)){
						discuss.setCurUserPraise(1);
						break;
					}
				}
			}
		}
		
		if(discuss.lastreplytime>0) {
			hoder.replyTime.setText(DateUtils.getDateToNow(discuss.lastreplytime));
			hoder.replyTime.setVisibility(View.VISIBLE);
		}else {
			hoder.replyTime.setVisibility(View.GONE);
		}
		
		// size marks the end of the plain title and size1 the end of the optional "delicate"
		// suffix. For a 5-character title with the suffix, black 15dp covers [0,5), orange 10dp
		// covers [5,size1), and grey 10dp covers the "top" suffix to the end. Without the delicate
		// flag size equals size1, so the orange span is empty.
		String title = discuss.title;
		int size = title.length();
		if(discuss.isdelicate) {
			title += "   "+mContext.getString(R.string.delicate);
		}
		
		int size1 = title.length();

		if(discuss.top==1) {
			title += " "+mContext.getString(R.string.is_top);
		}
		SpannableString sps = new SpannableString(title);
		sps.setSpan(new ForegroundColorSpan(Color.BLACK), 0, size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sps.setSpan(new AbsoluteSizeSpan(15, true), 0, size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sps.setSpan(new ForegroundColorSpan(Color.rgb(244, 97, 40)), size, size1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sps.setSpan(new AbsoluteSizeSpan(10, true), size, size1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sps.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.grey_top)), size1, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sps.setSpan(new AbsoluteSizeSpan(10, true), size1, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		hoder.title.setText(sps);
		
		// Without a current course, or with no matching knowledge id, the "from" line is hidden
		// and the creator name has no trailing separator.
		Knowledge knowledge = null;
		if(Global.curCourse != null) {
			knowledge = Global.curCourse.getKnowledgeById(discuss.knowledgeid);
		}
		if(knowledge==null) {
			hoder.tv_from.setVisibility(View.GONE);
			// role 1 adds a bracketed tag after the creator name.
			if(discuss.role==1) {
				hoder.creator.setText(discuss.creatorname+"[老师]");
			}else {
				hoder.creator.setText(discuss.creatorname);
			}
		}else {
			hoder.tv_from.setVisibility(View.VISIBLE);
			hoder.tv_from.setText(mContext.getString(R.string.from_knowledge,knowledge.label));
			if(discuss.role==1) {
				hoder.creator.setText(discuss.creatorname+"[老师]"+" - ");
			}else {
				hoder.creator.setText(discuss.creatorname+" - ");
			}
		}
		hoder.support.setText(discuss.praisecount+"");
		hoder.reply.setText(discuss.replycount+"");
		// The praise and reply buttons only display counts and have no handlers of their own.
		hoder.support.setClickable(false);
		hoder.reply.setClickable(false);
		
		// The listener is set again on every bind because a recycled row still carries the
		// listener for the discussion it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toDiscussDetail(discuss);
			}
		});
		return convertView;
	}
	
	public void toDiscussDetail(Discuss discuss){
		Intent intent = new Intent(mContext, DiscussDetailActivity.class);
		// The whole Discuss object is passed as an extra, so the detail screen gets the same data
		// without fetching it again.
		intent.putExtra("discuss", discuss);
		mContext.startActivity(intent);
	}
	
	/**
	 * Holds the row's subviews so recycled rows skip findViewById; initViews also sets itself as
	 * the row's tag.
	 */
	private class Hoder{
		
		private TextView creator;
		private TextView replyTime;
		private TextView title;
		private TextView tv_from;
		private Button support;
		private Button reply;
		
		public void initViews(View convertView) {
			creator = (TextView) convertView.findViewById(R.id.tv_creator);
			replyTime = (TextView) convertView.findViewById(R.id.tv_last_reply);
			title = (TextView) convertView.findViewById(R.id.tv_title);
			tv_from = (TextView) convertView.findViewById(R.id.tv_from);
			
			support = (Button) convertView.findViewById(R.id.btn_support);
			reply = (Button) convertView.findViewById(R.id.btn_reply);
			convertView.setTag(this);
		}
	}
}
