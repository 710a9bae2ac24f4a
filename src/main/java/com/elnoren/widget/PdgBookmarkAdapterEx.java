/*
 * Lists one book's bookmarks in a ListView. Each row shows the page type label, the page number
 * and the date of the last update. The constructor loads every bookmark for the given ssid from
 * the BookmarkMgrEx cursor into mBookmarkList and sorts it by page type, then by page number.
 * refresh clears the list and reloads it the same way. getView binds rows through a ViewHolder,
 * and while isEditable is set it shows a delete icon. The icon's confirmation dialog deletes
 * through the manager, removes the row and reports to the OnBookmarkChangedListener.
 */
package com.elnoren.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.Res;
import com.elnoren.dao.BookmarkMgrEx;
import com.elnoren.document.BookmarkElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PdgBookmarkAdapterEx extends BookmarkAdapterEx
		 {
	private Context mContext;
	private LayoutInflater mInflater;

	private int layoutResId; // chosen layout resource
	private int mReadMode = 0;
	private int nightModeTextColor; // text color when night mode;
	private int normalModeTextColor;

	private String ssid; // book ssid

	/**
	 * Called after a successful deletion and after each refresh; it may stay null, and every call
	 * site checks for that.
	 */
	private OnBookmarkChangedListener onBookmarkChangedListener;

	public PdgBookmarkAdapterEx() {
		super();
	}

	public PdgBookmarkAdapterEx(Context context, int textViewResourceId, String ssId,
			BookmarkMgrEx bookmarkMgr) {
		mContext = context;
		layoutResId = textViewResourceId;
		mInflater = LayoutInflater.from(context);
		ssid = ssId;
		this.bookmarkMgr = bookmarkMgr;
		// The list must exist before getBookmark runs, because getBookmark appends to it and never
		// creates it.
		mBookmarkList = new ArrayList<BookmarkElement>();
		getBookmark(this.ssid);
		
		// Both colors are resolved by resource name through Res when the adapter is built; the
		// setters below can replace them later.
		nightModeTextColor = mContext.getResources().getColor(Res.getResourceId(mContext,"color","night_mode_text_color"));
		
		normalModeTextColor = mContext.getResources().getColor(Res.getResourceId(mContext,"color","read_set_text_color"));
	}
	
	@Override
	public int getCount(){
		return mBookmarkList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) { 
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Fresh rows are inflated and have their child views looked up once and cached in the tag;
		// recycled rows reuse that holder.
		if (convertView == null) {

			convertView = mInflater.inflate(layoutResId, null);
			holder = new ViewHolder();
			holder.tvPageType = (TextView) convertView.findViewById(Res.getResourceId(mContext,"id","note_tv_pageType"));
			holder.note_tv_time = (TextView) convertView
					.findViewById(Res.getResourceId(mContext,"id","note_tv_time"));
			holder.tvPageNum = (TextView) convertView
					.findViewById(Res.getResourceId(mContext,"id","note_tv_pageNum"));
			holder.ivDel = (ImageView) convertView
					.findViewById(Res.getResourceId(mContext,"id","imageDelete"));

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BookmarkElement bookEle = mBookmarkList.get(position);
		int pageType = bookEle.getPageType();
		int pageNo = bookEle.getPageNo();
		long datetime = bookEle.getUpdateTime();

		String strPageType = bookmarkMgr.getPageType(pageType);
		
		// Only labels longer than two characters lose a trailing 页, so a three-character label
		// ending in 页 keeps its first two characters, and a two-character label is shown
		// unchanged.
		if (strPageType.length() > 2 && strPageType.endsWith("页")) {
			strPageType = strPageType.substring(0, strPageType.length() - 1);
		}
		holder.tvPageType.setText(strPageType);

		// The dates are compared as yyyy-MM-dd strings, so a bookmark updated at any hour of the
		// current day shows 今天 instead of its date.
		String format = "yyyy-MM-dd";
		String showDateStr = DateFormat.format(format, datetime).toString();

		String todayDateStr = DateFormat.format(format,
				System.currentTimeMillis()).toString();

		if (todayDateStr.equals(showDateStr)) {
			showDateStr = "今天";
		}

		holder.note_tv_time.setText(showDateStr);
		holder.tvPageNum.setText(pageNo + "");
		// Visibility is set on every bind because a recycled row may still carry the state of the
		// row it last showed.
		if (isEditable) {
			holder.ivDel.setVisibility(View.VISIBLE);
		} else {
			holder.ivDel.setVisibility(View.GONE);
		}

		// The position is captured here and used to index mBookmarkList when the dialog is
		// confirmed.
		final int index = position;
		holder.ivDel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				new AlertDialog.Builder(mInflater.getContext())
						.setTitle(
								Res.getResourceId(mContext,"string","warning"))
						.setMessage(
								Res.getResourceId(mContext,"string","delete_bookmark_alert"))
						.setPositiveButton(
								Res.getResourceId(mContext,"string","yes"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										BookmarkElement element = mBookmarkList
												.get(index);
										String ssid = element.getssId();
										String bookmarkTitle = element.getbookmarkTitle();
										// The row is removed and the listener told only when the
										// manager reports success; on failure a toast is shown and
										// the list is left unchanged.
										if (bookmarkMgr.deleteBookMarkInPage(ssid, element.pageType, element.pageNo)) {
											mBookmarkList.remove(index);
											notifyDataSetChanged();
											if (onBookmarkChangedListener != null) {
												onBookmarkChangedListener.onDelete(element.getPageType(), element.getPageNo());
											}
										} else {
											Toast.makeText(
													mInflater.getContext(),
													Res
															.getResourceId(mContext,"string","delete_bookmark_fail"),
													Toast.LENGTH_SHORT).show();
										}

									}
								})
						.setNegativeButton(
								Res.getResourceId(mContext,"string","no"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		});
		return convertView;
	}


	private class ViewHolder {
		public TextView tvPageType;
		public TextView note_tv_time;
		public TextView tvPageNum;
		public ImageView ivDel;
	}
	
	/**
	 * Orders by page type first, then page number; for example, (type 1, page 5) against (type 1,
	 * page 3) gives 5 - 3 = 2, so page 3 sorts first, and type 0 always precedes type 1 whatever
	 * the page numbers are.
	 */
	Comparator<BookmarkElement> comp = new Comparator<BookmarkElement>(){
		@Override
		public int compare(BookmarkElement lhs, BookmarkElement rhs) {
			return lhs.getPageType() == rhs.getPageType() ?
					lhs.getPageNo() - rhs.getPageNo() : lhs.getPageType() - rhs.getPageType();
		}
	};
	
	@Override
	public void getBookmark(String ssid) {
		// Columns are read by index 0 to 7, so the cursor from getAllBookmark must return them in
		// exactly this order; rows are appended without clearing, so reloads must clear the list
		// first, as refresh does.
		Cursor c = bookmarkMgr.getAllBookmark(ssid);

		if (c.moveToFirst()) {
			do {
				String ssId = c.getString(0);
				String bookmarkTitle = c.getString(1);
				int pageType = c.getInt(2);
				int pageNo = c.getInt(3);
				String record = c.getString(4);
				String remark = c.getString(5);
				long insertTime = c.getLong(6);
				long updateTime = c.getLong(7);
				BookmarkElement bookmark = new BookmarkElement(ssId,
						bookmarkTitle, pageType, pageNo, record, remark,
						insertTime, updateTime);
				mBookmarkList.add(bookmark);
			} while (c.moveToNext());
			// The cursor is closed on both paths, including when it has no rows.
			c.close();
		} else {
			c.close();
		}
		
		Collections.sort(mBookmarkList, comp);
	}
	

	/*
	 * Reload the bookmarks of this book and notify the listener
	 */
	@Override
	public void refresh() {
		// Clearing first keeps getBookmark's appends from duplicating the existing rows.
		mBookmarkList.clear();
		getBookmark(ssid);
		this.notifyDataSetChanged();
		if (onBookmarkChangedListener != null) {
			onBookmarkChangedListener.onChange();
		}
	}

	@Override
	public void
			setReadMode(int readMode) {
		mReadMode = readMode;
	}
	
	@Override
	public int getNightModeTextColor(){
		return nightModeTextColor;
	}
	
	@Override
	public void setNightModeTextColor(int nightModeTextColor){
		this.nightModeTextColor = nightModeTextColor;
	}
	
	
	@Override
	public int getNormalModeTextColor(){
		return normalModeTextColor;
	}
	
	
	@Override
	public void setNormalModeTextColor(int normalModeTextColor){
		this.normalModeTextColor = normalModeTextColor;
	}

	
	/**
	 * onDelete receives the page type and number of a bookmark that was deleted successfully;
	 * onChange fires after each refresh.
	 */
	public static interface OnBookmarkChangedListener {
		public void onDelete(int pageType, int pageNo);
		public void onChange();
	}

	/**
	 * Replaces any earlier listener; passing null stops the notifications.
	 */
	public void setOnDeleteBookmarkListener(
			OnBookmarkChangedListener onDeleteBookmarkListener) {
		this.onBookmarkChangedListener = onDeleteBookmarkListener;
	}

}
