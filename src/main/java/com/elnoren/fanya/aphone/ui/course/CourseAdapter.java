/*
 * Backs a course list with a flat adapter that shows classes when a non-empty class list is set
 * and courses otherwise, plus two extra slots at the end. A class row shows its course's image,
 * name and creator, just as a course row does. The last slot is always a bottom placeholder. The
 * second-to-last slot is either a placeholder or an invisible copy of the previous row, depending
 * on whether its position is even.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.view.AsyncImageView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

import java.util.ArrayList;

public class CourseAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Course> listCourse;
	private ArrayList<Clazz> listClazz;
	public CourseAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Example: three classes give 5 slots. Positions 0 to 2 are data, and 3 and 4 are trailing
	 * slots. An empty class list with a null course list gives 0.
	 */
	@Override
	public int getCount() {
		if(listClazz != null && !listClazz.isEmpty()){
			return listClazz.size() + 2;
		}else{
			return listCourse == null ? 0 : listCourse.size() + 2;
		}
	}

	@Override
	public Object getItem(int pos) {
		// pos + 3 > count means pos is one of the last two slots; these slots have no backing item
		// and return null.
		if(pos + 3 > getCount()){
			return null;
		}else{
			if(listClazz != null && !listClazz.isEmpty()){
				return listClazz.get(pos);
			}else{
				return listCourse.get(pos);
			}
		}
	}

	@Override
	public long getItemId(int pos) {
		if(pos + 3 > getCount()){
			return -1l;
		}else{
			if(listClazz != null && !listClazz.isEmpty()){
				// Ids are the item's id string parsed as a long, so an id that is not numeric
				// throws NumberFormatException. The trailing slots return -1.
				return Long.parseLong(listClazz.get(pos).id);
			}else{
				return Long.parseLong(listCourse.get(pos).id);
			}
		}
	}

	@Override
	public View getView(int pos, View itemView, ViewGroup pView) {
		// The last position (and an even second-to-last one) is a bottom placeholder
		if (pos + 1 == getCount() || pos + 2 == getCount() && pos % 2 == 0) {
			itemView = LayoutInflater.from(context).inflate(R.layout.main_bottom_placeholder, null);
		} else {
			ViewHolder viewHolder;
			// Placeholder views have no tag, so a recycled placeholder is never reused as a course
			// row; a new row is inflated instead.
			if (itemView == null || itemView.getTag() == null) {
				itemView = LayoutInflater.from(context).inflate(R.layout.item_course_recommend, null);				
				viewHolder = new ViewHolder();
				viewHolder.iconImageView = (AsyncImageView) itemView.findViewById(R.id.icon);
				viewHolder.titleTextView = (TextView) itemView.findViewById(R.id.title);
				viewHolder.ll_progress = (LinearLayout) itemView.findViewById(R.id.ll_progress);
				viewHolder.pb_job = (ProgressBar) itemView.findViewById(R.id.pb_job);
				viewHolder.tv_job_progress = (TextView) itemView.findViewById(R.id.tv_job_progress);
				viewHolder.creatorTextView = (TextView) itemView.findViewById(R.id.creator);
				itemView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) itemView.getTag();
			}
			// An odd second-to-last slot (reached only when this branch runs) shows the previous
			// item's data but stays invisible, so it takes up a real row's space. For example,
			// with 3 items, position 3 renders item 2 hidden.
			if(pos + 2 == getCount()){
				itemView.setVisibility(View.INVISIBLE);
				pos -=1;
			}else{
				// Recycled rows may have been hidden before, so visibility is reset here.
				itemView.setVisibility(View.VISIBLE);
			}
			String creator = "";
			Course course;
			if(listClazz != null && !listClazz.isEmpty()){
				Clazz clazz = listClazz.get(pos);
				course = clazz.course;
				int jobcount = course.jobcount;
				viewHolder.ll_progress.setVisibility(View.GONE);
			}else{
				course = listCourse.get(pos);
				viewHolder.ll_progress.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(course.teacherfactor))
				creator += course.teacherfactor;
			String imgUrl = course.imageurl;
			if (!TextUtils.isEmpty(imgUrl)) {
				imgUrl=imgUrl.replace("/origin/", "/340_202c/");
			}
			viewHolder.iconImageView.setImageUrl(imgUrl);
			viewHolder.titleTextView.setText(course.name);
			if (!TextUtils.isEmpty(course.provideschool))
				creator += "(" + course.provideschool + ")";
			viewHolder.creatorTextView.setText(creator);
		}
		return itemView;
	}


	private class ViewHolder {
		AsyncImageView iconImageView;
		TextView titleTextView, creatorTextView,tv_job_progress;
		LinearLayout ll_progress;
		ProgressBar pb_job;
	}


	public ArrayList<Clazz> getListClazz() {
		return listClazz;
	}

	public void setListClazz(ArrayList<Clazz> listClazz) {
		this.listClazz = listClazz;
	}

	public ArrayList<Course> getListCourse() {
		return listCourse;
	}

	public void setListCourse(ArrayList<Course> listCourse) {
		this.listCourse = listCourse;
	}
	
}
