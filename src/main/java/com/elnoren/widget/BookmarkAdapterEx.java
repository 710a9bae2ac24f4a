/*
 * Shows one session's bookmarks (keyed by ssid) in a list. The constructor fills mBookmarkList
 * from the cursor that bookmarkMgr.getAllBookmark returns. getView builds a row per position,
 * styles it by mReadMode and switches it to an edit layout when the public isEditable and
 * isTitleEditable flags are set. Each row deletes its bookmark through a confirm dialog and
 * renames it when the title field loses focus, writing the change to bookmarkMgr and to the
 * in-memory list. refresh reloads everything from the store, and the registered listener hears
 * about reloads through onChange and single deletions through onDelete.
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.Res;
import com.elnoren.dao.BookmarkMgrEx;
import com.elnoren.document.BookmarkElement;

import java.util.ArrayList;
import java.util.List;

public class BookmarkAdapterEx extends BaseAdapter {

	private class ViewHolder {  
        TextView textTitle;  
        TextView textRemark;  
        ImageView icon;
        EditText editTitle;
    } 
	
	private Context mContext;
	
	/**
	 * Backing list indexed by adapter position. It is public, so BookmarkPopupWindow reads it
	 * directly, and refresh clears and refills it in cursor order.
	 */
	public List<BookmarkElement> mBookmarkList;
	
	/**
	 * Must be non-null before getBookmark, refresh, delete or rename run; the no-argument
	 * constructor leaves it and the list unset.
	 */
	public BookmarkMgrEx bookmarkMgr = null;
	private String ssid;
	
	private LayoutInflater mInflater;
	private int layoutResId;
	
	/**
	 * Set from outside. When true, each row shows the delete icon and, if isTitleEditable is also
	 * true, swaps the title label for the edit field. The change only appears after
	 * notifyDataSetChanged.
	 */
	public boolean isEditable = false;
	public boolean isTitleEditable = true;
	
	/**
	 * A value of 1 selects the night colours and drawables in getView; any other value selects the
	 * normal ones.
	 */
	private int mReadMode = 0;
	
	private int nightModeTextColor;
	private int normalModeTextColor;

	private OnBookmarkChangedListener onBookmarkChangedListener;
	
	public BookmarkAdapterEx() {
		
	}
	
	/**
	 * textViewResourceId is the row layout that getView inflates. The list loads at once here, so
	 * bookmarkMgr must already be usable.
	 */
	public BookmarkAdapterEx(Context context, int textViewResourceId, String ssId, BookmarkMgrEx bookmarkMgr) {
		mContext = context;
		layoutResId = textViewResourceId;
		mInflater = LayoutInflater.from(context);
		ssid = ssId;
		this.bookmarkMgr = bookmarkMgr;
		mBookmarkList = new ArrayList<BookmarkElement>();
		getBookmark(ssid);
		
		nightModeTextColor = mContext.getResources().getColor(Res.getResourceId(mContext, "color", "night_mode_text_color"));
		normalModeTextColor = mContext.getResources().getColor(Res.getResourceId(mContext, "color", "read_set_text_color"));
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mBookmarkList.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		
		final int index = position;
		
		final BookmarkElement bookmark = mBookmarkList.get(position);
		
		// A new row is inflated on every call and convertView is not reused, so each row's
		// listeners close over this call's position and bookmark.
		convertView = mInflater.inflate(layoutResId, null);
		
		ViewHolder holder = new ViewHolder(); 
		
		holder.textTitle = (TextView)convertView.findViewById(Res.getResourceId(parent.getContext(), "id", "textTitle"));
		holder.editTitle = (EditText)convertView.findViewById(Res.getResourceId(parent.getContext(), "id", "editTitle"));
		holder.textTitle.setText(bookmark.getbookmarkTitle());
		holder.editTitle.setText(bookmark.getbookmarkTitle());
		// The edit field starts hidden; only the isEditable and isTitleEditable branch below shows
		// it.
		holder.editTitle.setVisibility(View.GONE);
		holder.textRemark = (TextView)convertView.findViewById(Res.getResourceId(parent.getContext(), "id", "textRemark"));
		holder.icon = (ImageView)convertView.findViewById(Res.getResourceId(parent.getContext(), "id", "imageDelete"));		
		
		// 1 = night mode
		if( mReadMode == 1 ){
			
			holder.textTitle.setTextColor(nightModeTextColor);
			holder.editTitle.setTextColor(nightModeTextColor);
			holder.editTitle.setBackgroundResource( Res.getResourceId(mContext, "drawable", "edit_text_night") );
			holder.textRemark.setTextColor(nightModeTextColor);
			holder.textRemark.setCompoundDrawablesWithIntrinsicBounds(Res.getResourceId(mContext, "drawable", "contents_bookmark_night"), 0, 0, 0);
			holder.icon.setImageResource(Res.getResourceId(mContext, "drawable", "edit_delete_night"));
			
		} else {
			
			holder.textTitle.setTextColor(normalModeTextColor);
			holder.editTitle.setTextColor(normalModeTextColor);
			holder.editTitle.setBackgroundResource( Res.getResourceId(mContext, "drawable", "edit_text_normal") );
			holder.textRemark.setTextColor(normalModeTextColor);
			holder.textRemark.setCompoundDrawablesWithIntrinsicBounds(Res.getResourceId(mContext, "drawable", "contents_bookmark"), 0, 0, 0);
			holder.icon.setImageResource(Res.getResourceId(mContext, "drawable", "edit_delete"));
			
		}
		
		long datetime = bookmark.getUpdateTime();
		
		String format = "yyyy-MM-dd";
		// Both dates are formatted to day precision. An update at 09:00 and a current time of
		// 21:30 on the same date therefore compare equal, and the remark shows the fixed same-day
		// label instead of the date.
		String showDateStr = DateFormat.format(format, datetime).toString();
		String todayDateStr = DateFormat.format(format, System.currentTimeMillis()).toString();
		
		if( todayDateStr.equals(showDateStr) ){
			showDateStr = "今天";
		}

		holder.textRemark.setText(showDateStr);
		convertView.setTag(holder);
		
		// When isEditable is false nothing here changes, so the row keeps its title label and the
		// icon keeps its layout visibility.
		if (isEditable) 
		{
			holder.icon.setVisibility(View.VISIBLE);
			
			if (isTitleEditable)
			{
				holder.textTitle.setVisibility(View.GONE);
				holder.editTitle.setVisibility(View.VISIBLE);
			}
		} 
		
		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mInflater.getContext())
				.setTitle(Res.getResourceId(mContext, "string", "warning"))
				.setMessage(Res.getResourceId(mContext, "string", "delete_bookmark_alert"))
				.setPositiveButton(Res.getResourceId(mContext, "string", "yes"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The element is looked up again by the captured index at confirm
								// time. It leaves the list only if the store delete returns true;
								// on false the list is kept and a toast is shown.
								BookmarkElement element = mBookmarkList.get(index);
								String ssid = element.getssId();
								String title = element.getbookmarkTitle(); 
								
								if(bookmarkMgr.deleteBookmark(ssid, title)){
									mBookmarkList.remove(index);
									notifyDataSetChanged();
									
									if( onBookmarkChangedListener != null ){
										onBookmarkChangedListener.onDelete(element.getPageType(), element.getPageNo());
									}
									
								} else{
									Toast.makeText(mInflater.getContext(), Res.getResourceId(mContext, "string", "delete_bookmark_fail"), Toast.LENGTH_SHORT).show();
								}
							}
						})
						.setNegativeButton(Res.getResourceId(mContext, "string", "no"), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
			
		});
		
		// A rename is committed when the field loses focus, and only if the bookmark is still
		// listed and the text differs. The store row keyed by ssid and the old title is updated
		// first, then the element takes the new title. Identical text writes nothing.
		holder.editTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus){
					if (mBookmarkList != null && mBookmarkList.contains(bookmark)){
						String ssid = bookmark.getssId();
						String title = bookmark.getbookmarkTitle();
						
						EditText edt = (EditText) v;
						String sText = edt.getText().toString();
						
						if(!sText.equals(title))
						{
							bookmarkMgr.updateUserBookmark(ssid, title, sText);
							bookmark.setbookmarkTitle(sText);
						}
					}
				}
			}
		});
		
		return convertView;
	}
	
	public void getBookmark(String ssid) {
		// Reads columns by position: 0 ssid, 1 title, 2 page type, 3 page number, 4 record, 5
		// remark, 6 insert time, 7 update time. It appends rather than replaces, and the cursor is
		// closed on both the empty and the non-empty path.
		Cursor c = bookmarkMgr.getAllBookmark(ssid); 
		if (c.moveToFirst()){
			do {
				String ssId = c.getString(0);
				String bookmarkTitle = c.getString(1);
				int pageType = c.getInt(2);
				int pageNo = c.getInt(3);
				String record = c.getString(4);
				String remark = c.getString(5);
				long insertTime = c.getLong(6);
				long updateTime = c.getLong(7);
				BookmarkElement bookmark = new BookmarkElement(ssId, bookmarkTitle, pageType, pageNo, record, remark, insertTime, updateTime);
				mBookmarkList.add(bookmark);
			} while (c.moveToNext());
			c.close();
		}
		else
		{
			c.close();
		}
	}
	
	public void refresh() {
		
		// Cleared first because getBookmark only appends; without this every bookmark would appear
		// twice.
		mBookmarkList.clear();
		this.getBookmark(ssid);
		
		notifyDataSetChanged();
		
		if( onBookmarkChangedListener != null ){
			onBookmarkChangedListener.onChange();
		}
		
	}
	
	
	/**
	 * Takes effect in the next getView, for example after notifyDataSetChanged.
	 */
	public void setReadMode(int readMode){
		mReadMode = readMode;
	}
	
	
	public int getNightModeTextColor() {
		return nightModeTextColor;
	}

	
	public void setNightModeTextColor(int nightModeTextColor) {
		this.nightModeTextColor = nightModeTextColor;
	}

	
	public int getNormalModeTextColor() {
		return normalModeTextColor;
	}

	
	public void setNormalModeTextColor(int normalModeTextColor) {
		this.normalModeTextColor = normalModeTextColor;
	}
	
	/**
	 * 设置书签改变时的监听回调
	 * @param onDeleteBookmarkListener
	 */
	public void setOnDeleteBookmarkListener(OnBookmarkChangedListener onDeleteBookmarkListener){
		// Only one listener is kept: a later call replaces the earlier one, and null turns the
		// callbacks off.
		this.onBookmarkChangedListener = onDeleteBookmarkListener;
	}
	
	/**
	 * 删除书签时的监听回调
	 *
	 */
	public interface OnBookmarkChangedListener{
		
		/** 数据改变的回调 */
		abstract void onChange();
		
		/** 删除书签时的回调 */
		abstract void onDelete(int pagetype, int pageNo);
		
	}
	
}
