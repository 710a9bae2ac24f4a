/*
 * Adapts a list of courses for an expandable list: each course is a group row showing its image,
 * name and creator, and the classes in its clazzList are that group's child rows. The list is
 * supplied through setListCourse, and the widget calls the count, item and view methods. Group and
 * child rows each keep a holder object in the view's tag, so a recycled row reuses its
 * already-found views. The first class under a course uses a different section of the child layout
 * from the others.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.view.AsyncImageView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

import java.util.ArrayList;

/**
 * Groups come from listCourse, and children come from the clazzList of each course; a null list at
 * either level counts as empty.
 */
public class ClassCourseAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private ArrayList<Course> listCourse;

	public ArrayList<Course> getListCourse() {
		return listCourse;
	}

	public void setListCourse(ArrayList<Course> listCourse) {
		this.listCourse = listCourse;
	}

	public ClassCourseAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getGroupCount() {
		return listCourse == null ? 0 : listCourse.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<Clazz> clazzList = listCourse.get(groupPosition).clazzList;
		return clazzList == null ? 0 : clazzList.size();
	}

	@Override
	public Course getGroup(int groupPosition) {
		return listCourse.get(groupPosition);
	}

	@Override
	public Clazz getChild(int groupPosition, int childPosition) {
		return listCourse.get(groupPosition).clazzList.get(childPosition);
	}

	/**
	 * Ids are plain positions, so they change whenever the list changes; hasStableIds returns
	 * false to match.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Hoder hoder;
		// A fresh row gets a new holder that stores itself as the tag; a recycled row gets its
		// holder back from that tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_class_course, null);
			hoder = new Hoder();
			hoder.initViews(convertView);
		} else
			hoder = (Hoder) convertView.getTag();

		Course course = listCourse.get(groupPosition);
		// Creator text is the teacher part followed by the school in brackets, with either part
		// left out when it is empty; for example, "Li" and "X" give "Li(X)", and a school alone
		// gives "(X)".
		String creator = "";
		if (!TextUtils.isEmpty(course.teacherfactor)) {
			creator += course.teacherfactor;
		}

		String imgUrl = course.imageurl;
		if (!TextUtils.isEmpty(imgUrl)) {
			// The image URL is rewritten by swapping its "/origin/" path segment for "/340_202c/"
			// before loading; empty URLs are passed through unchanged.
			imgUrl = imgUrl.replace("/origin/", "/340_202c/");
		}
		hoder.iv_course.setImageUrl(imgUrl);
		if (!TextUtils.isEmpty(course.provideschool)) {
			creator += "(" + course.provideschool + ")";
		}
		hoder.tv_teacher_name.setText(creator);
		hoder.tv_course_name.setText(course.name);
		convertView.setClickable(true);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Hoder2 hoder2;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_class_name, null);
			hoder2 = new Hoder2();
			hoder2.initViews(convertView);
		} else
			hoder2 = (Hoder2) convertView.getTag();
		Clazz clazz = getChild(groupPosition, childPosition);
		// Recycled child rows may come from either branch, so both layouts' visibility is set
		// every time; otherwise a row could show both sections or neither.
		if (childPosition == 0) {
			hoder2.ll_class_name.setVisibility(View.GONE);
			hoder2.ll_class_name_first.setVisibility(View.VISIBLE);
			hoder2.tv_class_name_first.setText(clazz.name);
		} else {
			hoder2.ll_class_name_first.setVisibility(View.GONE);
			hoder2.ll_class_name.setVisibility(View.VISIBLE);
			hoder2.tv_class_name.setText(clazz.name);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds the three views of a group row, found once per inflated row.
	 */
	private class Hoder {
		private AsyncImageView iv_course;
		private TextView tv_course_name;
		private TextView tv_teacher_name;

		public void initViews(View convertView) {
			iv_course = (AsyncImageView) convertView
					.findViewById(R.id.iv_course);
			tv_course_name = (TextView) convertView
					.findViewById(R.id.tv_course_name);
			tv_teacher_name = (TextView) convertView
					.findViewById(R.id.tv_teacher_name);
			convertView.setTag(this);

		}

	}

	/**
	 * Holds both sections of a child row: the one shown for the first class of a course, and the
	 * one shown for every other class.
	 */
	private class Hoder2 {
		private LinearLayout ll_class_name, ll_class_name_first;
		private TextView tv_class_name_first, tv_class_name;

		public void initViews(View convertView) {
			ll_class_name_first = (LinearLayout) convertView
					.findViewById(R.id.ll_class_name_first);
			ll_class_name = (LinearLayout) convertView
					.findViewById(R.id.ll_class_name);
			tv_class_name_first = (TextView) convertView
					.findViewById(R.id.tv_class_name_first);
			tv_class_name = (TextView) convertView
					.findViewById(R.id.tv_class_name);
			convertView.setTag(this);
		}

	}
}
