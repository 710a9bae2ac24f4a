/*
 * Adapts a list of classmates to rows that show a round avatar and the real name. The caller sets
 * the list through setListClassmate. Each row builds its avatar URL from the classmate's cxid,
 * switching to the alternate base host when Global.isASystem is set.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.view.CircleAsyncImageView;
import com.elnoren.fanya.common.FyConstantModule;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.ApiConstants;
import com.elnoren.fanya.common.model.Classmate;

import java.util.ArrayList;

public class ClassmateAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<Classmate> listClassmate;
	
	public ClassmateAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a position until
		// a list is set.
		return listClassmate == null ? 0 : listClassmate.size();
	}

	public Classmate getItem(int pos) {
		return listClassmate.get(pos);
	}

	public long getItemId(int pos) {
		Classmate classmate = listClassmate.get(pos);
		// The row id is the classmate id parsed as a long; a non-numeric id throws
		// NumberFormatException.
		return Long.parseLong(classmate.id);
	}

	public View getView(int pos, View view, ViewGroup pView) {
		ViewHolder vh = null;
		// A recycled view without a ViewHolder tag is treated like no view, so a fresh row is
		// inflated.
		if(view == null || view.getTag() == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_classmate, null);
			vh = new ViewHolder();
			vh.icon = (CircleAsyncImageView)view.findViewById(R.id.icon);
			vh.nameTextView = (TextView)view.findViewById(R.id.tv_name);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		Classmate classmate = listClassmate.get(pos);
		
		String iconUrl = String.format(ApiConstants.URL_MOOC_USER_IMAGE, classmate.cxid);
		if(Global.isASystem) {
			// Only the base part of the formatted URL is swapped, so the path and cxid stay the
			// same.
			iconUrl = iconUrl.replace(FyConstantModule.URL_MOOC_BASE, FyConstantModule.URL_MOOC_BASE_A);
		}
		vh.icon.setImageUrl(iconUrl);
		
		vh.nameTextView.setText(classmate.realName);
		return view;
	}
	
	public ArrayList<Classmate> getListClassmate() {
		return listClassmate;
	}
	public void setListClassmate(ArrayList<Classmate> listClassmate) {
		// The list is only stored here; the caller must call notifyDataSetChanged for a visible
		// list to redraw.
		this.listClassmate = listClassmate;
	}

	private class ViewHolder {
		CircleAsyncImageView icon;
		TextView nameTextView;
	}
}
