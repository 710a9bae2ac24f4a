/*
 * Binds SchoolActivity's school list, showing each site's name and, on the first row of each label
 * group, a header with the label upper-cased. Sections are plain character codes:
 * getSectionForPosition returns the code of a row's upper-cased first label character, and
 * getPositionForSection finds the first row with that code, which getView compares against the
 * row's own position.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.model.Site;
import com.gartetor.util.TextUtils;

import java.util.ArrayList;

public class SchoolAdapter extends BaseAdapter implements SectionIndexer{
	
	private ArrayList<Site> list_site;
	private Context context;
	
	public SchoolAdapter(Context context, ArrayList<Site> sites) {
		this.context=context;
		list_site=sites;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.city_item, null);

			viewHolder = new ViewHolder();
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.letterTextView = (TextView) convertView.findViewById(R.id.tvLetter);
		
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//对于为空的设置成#
		if(TextUtils.isBlank(list_site.get(position).label)){
			list_site.get(position).label = "#";
		}
		int section = getSectionForPosition(position);

		// Example: labels "A", "A", "B" give sections 65, 65, 66. Rows 0 and 2 are the first of
		// their groups and show a header, while row 1 hides its header.
		if (position == getPositionForSection(section)) {
			viewHolder.letterTextView.setVisibility(View.VISIBLE);
			viewHolder.letterTextView.setText(list_site.get(position).label.toUpperCase());
		} else {
			viewHolder.letterTextView.setVisibility(View.GONE);
		}
		Site site = list_site.get(position);

        // Same alliance-parent rule as SchoolActivity.onItemClick. Those rows get a trailing
        // arrow, and others clear it so a recycled view does not keep one.
        if (!TextUtils.isEmpty(site.allianceName)
                && site.id.equals(site.pid)) {
            viewHolder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow_right_gray,0);
            viewHolder.titleTextView.setText(site.name);
        } else {
            viewHolder.titleTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            viewHolder.titleTextView.setText(site.name);
        }

		return convertView;
	}

	@Override
	public int getCount() {
		return (list_site!=null)?list_site.size():0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Site getItem(int position) {
		return list_site.get(position);
	}

	class ViewHolder {
		TextView titleTextView;
		TextView letterTextView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list_site.get(i).label;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		// -1 when no row's label starts with that character.
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		String sortStr = list_site.get(position).label;
		return sortStr.toUpperCase().charAt(0);
	}
}
