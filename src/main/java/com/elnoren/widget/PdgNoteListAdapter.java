/*
 * Shows notes as list rows built from a list of maps, each row with a page-type label, a page
 * number and a date. Each map must hold "pageType" and "pageNum" values whose string forms parse
 * as ints, and "datetime" as a Long. pageType indexes the page_type string array. The adapter
 * removes nothing itself: a delete tap only passes the row position to the OnNoteDeleteListener,
 * and delete icons appear only in edit mode.
 */
package com.elnoren.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.Res;

import java.util.List;
import java.util.Map;

public class PdgNoteListAdapter extends BaseAdapter {
	private boolean isEditMode = false;
	private OnNoteDeleteListener onNoteDeleteListener;

	private Context m_context;
	private LayoutInflater m_listContainer; // view container
	/**
	 * The list is stored by reference, so changes the caller makes show up after
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> m_listItems; // data source
	String[] mPageTypeArray;

	public PdgNoteListAdapter(Context context,
			List<Map<String, Object>> noteList) {
		m_context = context;
		m_listItems = noteList;
		m_listContainer = LayoutInflater.from(context);
		mPageTypeArray = m_context.getResources().getStringArray(
				Res.getResourceId(m_context, "array", "page_type"));
	}

	public int getCount() {
		return m_listItems.size();
	}

	public Object getItem(int position) {
		return m_listItems.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so callers must identify notes by position.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final int selectedId = position;
		ListItemView listItemView = null;

		if (convertView == null) {
			listItemView = new ListItemView();

			
			convertView = m_listContainer.inflate(Res.getResourceId(m_context, "layout", "pdg_book_note_list_item"), null);
			listItemView.tvPageType = (TextView) convertView.findViewById(Res
					.getResourceId(m_context, "id", "note_tv_pageType"));
			listItemView.note_tv_time = (TextView) convertView
					.findViewById(Res.getResourceId(m_context, "id",
							"note_tv_time"));
			listItemView.tvPageNum = (TextView) convertView
					.findViewById(Res.getResourceId(m_context, "id",
							"note_tv_pageNum"));
			listItemView.ivDel = (ImageView) convertView
					.findViewById(Res.getResourceId(m_context, "id",
							"imageDelete"));

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Set on every bind because a recycled row may still carry the previous row's visibility.
		if (isEditMode) {
			listItemView.ivDel.setVisibility(View.VISIBLE);
		} else {
			listItemView.ivDel.setVisibility(View.GONE);
		}

		Map<String, Object> map = m_listItems.get(selectedId);

		// toString followed by parseInt accepts an Integer or a numeric String; a non-numeric
		// value throws NumberFormatException. datetime must be a Long, or the cast fails.
		int pageType = Integer.parseInt(map.get("pageType").toString());
		int pageNo = Integer.parseInt(map.get("pageNum").toString());
		long datetime = (Long) map.get("datetime");

		// pageType must lie within the bounds of the page_type array.
		String strPageType = mPageTypeArray[pageType];

		// Every 页 in the label is removed, not only a trailing one.
		listItemView.tvPageType.setText(strPageType.replace("页", ""));

		String format = "yyyy-MM-dd";
		String showDateStr = DateFormat.format(format, datetime).toString();

		String todayDateStr = DateFormat.format(format,
				System.currentTimeMillis()).toString();

		// Any time on the current day displays as 今天 instead of the date.
		if (todayDateStr.equals(showDateStr)) {
			showDateStr = "今天";
		}

		listItemView.note_tv_time.setText(showDateStr);
		listItemView.tvPageNum.setText(pageNo + "");

		// 删除按钮事件
		listItemView.ivDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onNoteDeleteListener != null) {
					// The listener must remove the entry from the list itself and call
					// notifyDataSetChanged to update the view.
					onNoteDeleteListener.onDelete(selectedId);
				}
			}
		});

		return convertView;
	}

	public final class ListItemView {
		public TextView tvPageType;
		public TextView note_tv_time, tvPageNum;
		public ImageView ivDel;
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	public void setEditMode(boolean isEditMode) {
		// Does not redraw the list; the caller must call notifyDataSetChanged for the icons to
		// change.
		this.isEditMode = isEditMode;
	}

	public void setOnNoteDeleteListener(
			OnNoteDeleteListener onNoteDeleteListener) {
		this.onNoteDeleteListener = onNoteDeleteListener;
	}

	static public interface OnNoteDeleteListener {
		public void onDelete(int position);
	}

}
