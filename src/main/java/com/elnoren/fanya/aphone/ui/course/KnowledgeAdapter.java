/*
 * Renders a flat list of Knowledge entries as a chapter outline: layer 1 rows show a part header,
 * and deeper rows show a status icon, an index label and a selection marker. notifyDataSetChanged
 * first runs checkSelItem with the static CourseKnowledgeFragment.curKnowledgeId. The marker that
 * getView draws at curSelIndex therefore follows that shared id on every refresh.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;

import java.util.ArrayList;

public class KnowledgeAdapter extends BaseAdapter {
	private Context				mContext;
	private ArrayList<Knowledge>	list;
	/**
	 * Position of the highlighted row, or -1 for none; only checkSelItem writes it.
	 */
	private int curSelIndex=-1;

	/**
	 * Caches one row's views. The layout holds both the part block and the sub block, and getView
	 * hides one of them per row.
	 */
	class ViewHolder {
		ViewGroup subNode;
		TextView indexTextView;
		TextView iconView;
		TextView subIndexView;
		TextView titleTextView;

		ViewGroup partNode;
		TextView partIndexView;
		TextView partTitleView;
		
		View full_line;
		View half_line;
		View cur_item;
	}
	
	
	
	
	
	



	public KnowledgeAdapter(Context mContext, ArrayList<Knowledge> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		
		return null != list ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return null != list ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		ViewHolder holder = null;
		Knowledge chapter = null;
		// A new row looks up its views once; a recycled row reuses the holder kept in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course_detail_chapter, null);
			holder = new ViewHolder();
			holder.subNode = (ViewGroup) convertView.findViewById(R.id.sub_node);
			holder.indexTextView = (TextView) convertView.findViewById(R.id.tv_index);
			holder.iconView = (TextView) convertView.findViewById(R.id.tv_icon);
			holder.subIndexView = (TextView) convertView.findViewById(R.id.tv_sub_index);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.tv_title);

			holder.partNode = (ViewGroup) convertView.findViewById(R.id.part_node);
			holder.partIndexView = (TextView) convertView.findViewById(R.id.tv_part_index);
			holder.partTitleView = (TextView) convertView.findViewById(R.id.tv_part_title);
			
			holder.cur_item = convertView.findViewById(R.id.v_cur_item);
			
			holder.full_line = convertView.findViewById(R.id.full_line);
			holder.half_line = convertView.findViewById(R.id.half_line);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		chapter = list.get(position);
		if (chapter.layer == 1) {
			 holder.subNode.setVisibility(View.GONE);
			 holder.partNode.setVisibility(View.VISIBLE);

			 holder.partTitleView.setText(chapter.name);
			 holder.partIndexView.setText(chapter.label);
			 // A part labeled "1" draws the half line and any other label draws the full line.
			 // Both lines are set each time because a recycled row may carry the other state.
			 if("1".equals(chapter.label)){
				 holder.half_line.setVisibility(View.VISIBLE);
				 holder.full_line.setVisibility(View.GONE);
			 }else{
				 holder.half_line.setVisibility(View.GONE);
				 holder.full_line.setVisibility(View.VISIBLE);
			 }
		} else {
			
			
			
			holder.partNode.setVisibility(View.GONE);
			holder.subNode.setVisibility(View.VISIBLE);

			holder.titleTextView.setText(chapter.name);
			 // Cleared first because only the JOB_NOT_OVER branch writes a count, and a recycled
			 // row could still show the previous one.
			 holder.iconView.setText("");
				holder.iconView.setVisibility(View.VISIBLE);
				if (chapter.getShowStatus() == KnowledgeShowStatus.LOCK) {
					holder.iconView.setBackgroundResource(R.drawable.locknode);
				} else if (chapter.getShowStatus() == KnowledgeShowStatus.OPEN) {
					holder.iconView.setBackgroundResource(R.drawable.whitenode);
				} else if (chapter.getShowStatus() == KnowledgeShowStatus.ALREADY_READ) {
					holder.iconView.setBackgroundResource(R.drawable.greennode);
				} else if (chapter.getShowStatus() == KnowledgeShowStatus.JOB_NOT_OVER) {
					holder.iconView.setBackgroundResource(R.drawable.yellownode);
					holder.iconView.setText(chapter.jobUnfinishedCount+"");
				}

			// A layer 2 label goes in the main index view; labels of deeper layers go in the
			// sub-index view.
			if (chapter.layer == 2) {
				holder.subIndexView.setVisibility(View.GONE);
				holder.indexTextView.setVisibility(View.VISIBLE);
				holder.indexTextView.setText(chapter.label);
			} else {
				holder.indexTextView.setVisibility(View.GONE);
				holder.subIndexView.setVisibility(View.VISIBLE);
				holder.subIndexView.setText(chapter.label);
			}
			// checkSelItem selects only entries above layer 1, so only this branch handles the
			// marker.
			if(curSelIndex==position){
				holder.cur_item.setVisibility(View.VISIBLE);
			}else{
				holder.cur_item.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		checkSelItem(CourseKnowledgeFragment.curKnowledgeId);
		super.notifyDataSetChanged();
	}
	
	

	/**
	 * 选择到指定的学章节
	 */
	public void checkSelItem(String id) {
		// Reset first, so a null list, or a list with no unlocked sub entry, leaves -1.
		curSelIndex=-1;	
		if(list==null){
			return;
		}
		if(!TextUtils.isEmpty(id)){//指定知识点id
			for (int i = 0; i < list.size(); i++) {
				Knowledge k=list.get(i);
				if(id.equals(k.id)){
					// Example: with layers [1,2,2] and the id on index 0, the else branch is
					// taken, and the fallback selects index 1 if it is unlocked.
					if(k.layer>1&&k.getShowStatus() != KnowledgeShowStatus.LOCK){
						curSelIndex=i;	
						return;
					}else{// 是父章节或已锁定
						// A match that is layer 1 or locked ends the search. The scan below then
						// picks the first unlocked entry above layer 1, as it also does when the
						// id is empty or absent.
						break;
					}
				}
			}
		}
		
		//查询第一个未锁定的子章节
		for (int i = 0; i < list.size(); i++) {
			Knowledge k=list.get(i);
			if( k.layer>1 &&k.getShowStatus() != KnowledgeShowStatus.LOCK){
				curSelIndex=i;	
				return;
			}
		}
		
	}
	
	public int getCurSelIndex(){
		return curSelIndex;
	}

}
