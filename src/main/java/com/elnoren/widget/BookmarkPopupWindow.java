/*
 * A popup that lists the current book's bookmarks and lets the user add, rename, delete or clear
 * them, or jump to one. initViews reads the adapter and read mode and wires handlers that use the
 * reader listener and manager, so setBookmarkAdapter, setReadMode, setBookmarkMgr and
 * setReaderListener must run before it. Edit state is held in three places that must change
 * together: isBookmarkEditable, bookmarkAdapter.isEditable and the add button's label. That label
 * decides whether the add button opens the add form or clears all bookmarks.
 */
package com.elnoren.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.Res;
import com.elnoren.dao.BookmarkMgrEx;
import com.elnoren.reader.PopupWindowBar;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.ReaderListener;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageWordInfo;

public class BookmarkPopupWindow extends PopupWindowBar {

	private ListView bookmarkslist;
	private BookmarkAdapterEx bookmarkAdapter = null;
	public BookmarkMgrEx bookmarkMgr ;
	
	private Button addBookmarksButton;
	private Button editBookmarksButton;

	private EditText edtBookmarktitle;

	private TextView mTvAddTitle;
	private TextView mTvTitle;
	
	private View v_line;
	
	private boolean isBookmarkEditable = false;
	private int mReadMode = 0;

	public BookReaderInfo mBookReaderInfo;
	private ReaderListener actionListener;
	private Context mContext ;

	public BookmarkPopupWindow(Context context, View parent, View view) {
		super(parent, view);
		mContext = context;
		setMode(1);
		setOffsetY(20);
	}

	@Override
	protected void initViews() {
		super.initViews();
		addBookmarksButton = (Button) mPopubView.findViewById(Res.getResourceId(mContext, "id", "addbookmark"));
		editBookmarksButton = (Button) mPopubView.findViewById(Res.getResourceId(mContext, "id", "editbookmark"));
		bookmarkslist = (ListView) mPopubView.findViewById(Res.getResourceId(mContext, "id", "bookmarkslist"));
		v_line = mPopubView.findViewById(Res.getResourceId(mContext, "id", "v_line"));
		mTvTitle = (TextView) mPopubView.findViewById(Res.getResourceId(mContext, "id", "bookmarkstitle"));
		mTvAddTitle = (TextView) mPopubView.findViewById(Res.getResourceId(mContext, "id", "txtTitle"));
		edtBookmarktitle = (EditText) mPopubView.findViewById(Res.getResourceId(mContext, "id", "edtBookmarktitle"));
		Button btnOk = (Button) mPopubView.findViewById(Res.getResourceId(mContext, "id", "btnOk"));
		Button btnCancel = (Button) mPopubView.findViewById(Res.getResourceId(mContext, "id", "btnCancel"));
		int titleColor;
		int btnBorder;
		// 1 = night mode
		if( mReadMode == 1 ){
			
			ColorDrawable divider = new ColorDrawable(mContext.getResources().getColor(Res.getResourceId(mContext, "color", "read_set_line_color_night")));
			bookmarkslist.setDivider(divider);
			bookmarkslist.setSelector(new ColorDrawable(mContext.getResources().getColor(Res.getResourceId(mContext, "color", "list_selector_night"))));
			v_line.setBackgroundColor(mContext.getResources().getColor(Res.getResourceId(mContext, "color", "read_set_line_color_night")));
			
			titleColor = mContext.getResources().getColor(Res.getResourceId(mContext, "color", "night_blue"));
			btnBorder = Res.getResourceId(mContext, "drawable", "border_blue_night");
			
			edtBookmarktitle.setBackgroundResource( Res.getResourceId(mContext, "drawable", "edit_text_night") );
			
		} else {
			
			ColorDrawable divider = new ColorDrawable(mContext.getResources().getColor(Res.getResourceId(mContext, "color", "read_set_line_color")));
			bookmarkslist.setDivider(divider);
			bookmarkslist.setSelector(new ColorDrawable(mContext.getResources().getColor(Res.getResourceId(mContext, "color", "list_selector"))));
			v_line.setBackgroundColor(mContext.getResources().getColor(Res.getResourceId(mContext, "color", "read_set_line_color")));
			
			titleColor = mContext.getResources().getColor(Res.getResourceId(mContext, "color", "normal_blue"));
			btnBorder = Res.getResourceId(mContext, "drawable", "border_blue");
			
			edtBookmarktitle.setBackgroundResource( Res.getResourceId(mContext, "drawable", "edit_text_normal") );
			
		}
		// The title texts and all four buttons share the one colour and border drawable picked by
		// the mode branch above.
		mTvTitle.setTextColor(titleColor);
		mTvAddTitle.setTextColor(titleColor);
		editBookmarksButton.setTextColor(titleColor);
		editBookmarksButton.setBackgroundResource(btnBorder);
		addBookmarksButton.setTextColor(titleColor);
		addBookmarksButton.setBackgroundResource(btnBorder);
		btnOk.setTextColor(titleColor);
		btnOk.setBackgroundResource(btnBorder);
		btnCancel.setTextColor(titleColor);
		btnCancel.setBackgroundResource(btnBorder);

		bookmarkslist.setDividerHeight(1);
		// bookmarkAdapter is dereferenced here and just below, so it has to be set before the
		// views are built.
		bookmarkslist.setAdapter(bookmarkAdapter);

		// The edit button is hidden while there is nothing to edit; btnOk shows it again after an
		// add.
		if ((bookmarkAdapter.mBookmarkList == null)|| (bookmarkAdapter.mBookmarkList.isEmpty())) {
			editBookmarksButton.setVisibility(View.GONE);
		} else {
			editBookmarksButton.setVisibility(View.VISIBLE);
		}

		final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		addBookmarksButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    // The button's current label acts as its state. While it reads the add string, a
			    // click opens the add form and raises the keyboard. After edit mode has relabelled
			    // it to clear-all, the same click asks to delete every bookmark and leaves edit
			    // mode. Comparing against the resolved resource string keeps this working in any
			    // locale.
			    String sAdd = mContext.getResources().getString(Res.getResourceId(mContext, "string", "bookmark_btn_add"));

				if (addBookmarksButton.getText().toString().equals(sAdd))
				{
					View view = mPopubView.findViewById(Res.getResourceId(mContext, "id", "bookmarksview"));
					View view2 = mPopubView.findViewById(Res.getResourceId(mContext, "id", "addbookmarksview"));
					view.setVisibility(View.GONE);
					view2.setVisibility(View.VISIBLE);
					edtBookmarktitle.requestFocusFromTouch();

					// toggleSoftInput flips the keyboard state, so it opens here only if it was
					// closed.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				else
				{
					deleteAllBookmark();
					editOver();
					// Hidden as soon as the confirmation dialog is shown, whichever answer the
					// user then gives.
					editBookmarksButton.setVisibility(View.GONE);
				}
			}

		});

		editBookmarksButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// With an empty list, the button can only leave edit mode, and only if the add
				// button still reads clear-all. Otherwise it toggles: entering edit mode relabels
				// both buttons and makes the rows show delete icons and title fields, and a second
				// click calls editOver.
				if (bookmarkslist.getCount() == 0)
				{
				    String sAdd = mContext.getResources().getString(Res.getResourceId(mContext, "string", "bookmark_btn_add"));

					if (!addBookmarksButton.getText().toString().equals(sAdd))
					{
						editBookmarksButton.setText(Res.getResourceId(mContext, "string", "bookmark_btn_edit"));
						addBookmarksButton.setText(Res.getResourceId(mContext, "string", "bookmark_btn_add"));
						bookmarkAdapter.isEditable = false;
						bookmarkAdapter.notifyDataSetChanged();
						isBookmarkEditable = false;
					}
				}
				else
				{
					if (!isBookmarkEditable)
					{
						editBookmarksButton.setText(Res.getResourceId(mContext, "string", "bookmark_btn_edit_back"));
						addBookmarksButton.setText(Res.getResourceId(mContext, "string", "bookmark_btn_clearall"));
						bookmarkAdapter.isEditable = true;
						bookmarkAdapter.notifyDataSetChanged();
						
						isBookmarkEditable = true;
					}
					else
					{
						editOver();
					}
				}
			}

		});

		bookmarkslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Builds the target page from the clicked bookmark's type, number and stored
				// record, hands it to the reader listener and closes the popup.
				int pageno = bookmarkAdapter.mBookmarkList.get(position).getPageNo();
				int pagetype = bookmarkAdapter.mBookmarkList.get(position).getPageType();
				String record = bookmarkAdapter.mBookmarkList.get(position).getRecord();
				PageInfo pageInfo = new PageInfo(pagetype, pageno);
				pageInfo.bookPagesInfo = new BookPagesInfo(record);
				actionListener.goToPage(pageInfo);
				dismiss();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = mPopubView.findViewById(Res.getResourceId(mContext, "id", "bookmarksview"));
				View view2 = mPopubView.findViewById(Res.getResourceId(mContext, "id", "addbookmarksview"));

				// The result of addBookmark is not checked; the form closes and the field clears
				// whether or not anything was stored.
				addBookmark(edtBookmarktitle.getText().toString(), null);
				edtBookmarktitle.setText("");
				view.setVisibility(View.VISIBLE);
				view2.setVisibility(View.GONE);

				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				if (editBookmarksButton.getVisibility() == View.GONE)
					editBookmarksButton.setVisibility(View.VISIBLE);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = mPopubView.findViewById(Res.getResourceId(mContext, "id", "bookmarksview"));
				View view2 = mPopubView.findViewById(Res.getResourceId(mContext, "id", "addbookmarksview"));

				edtBookmarktitle.setText("");
				view.setVisibility(View.VISIBLE);
				view2.setVisibility(View.GONE);

				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}

	/**
	 * Restores both labels and read-only rows, and resets isBookmarkEditable with them so the next
	 * edit click enters edit mode again.
	 */
	private void editOver() {
		editBookmarksButton.setText(Res.getResourceId(mContext, "string", "bookmark_btn_edit"));
		addBookmarksButton.setText(Res.getResourceId(mContext, "string", "bookmark_btn_add"));
		bookmarkAdapter.isEditable = false;
		bookmarkAdapter.notifyDataSetChanged();
		isBookmarkEditable = false;

	}

	public void setReaderListener(ReaderListener listener) {
		actionListener = listener;
		// Only the reader info object is kept. addBookmark and deleteAllBookmark read its ssId and
		// current page at the moment they run.
		mBookReaderInfo = actionListener.getBookReaderInfo();
	}

	public void setBookmarkAdapter(BookmarkAdapterEx bookmarkAdapter) {
		this.bookmarkAdapter = bookmarkAdapter;
	}
	
	/**
	 * Read only by initViews, so a later change does not restyle views that are already built.
	 */
	public void setReadMode(int readMode){
		mReadMode = readMode;
	}

	public void setBookmarkMgr(BookmarkMgrEx bookmarkMgr)
	{
		this.bookmarkMgr = bookmarkMgr;
	}
	
	private void deleteAllBookmark() {
		// 显示删除对话框
		new AlertDialog.Builder(mContext)
			.setTitle(Res.getResourceId(mContext, "string", "warning"))
			.setMessage(Res.getResourceId(mContext, "string", "bookmark_alert_clear"))
			.setPositiveButton(Res.getResourceId(mContext, "string", "yes"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// With no ssId nothing is deleted or refreshed. Otherwise refresh reloads the
					// now-empty list and fires the adapter listener's onChange.
					if (mBookReaderInfo.ssId != null) {
						bookmarkMgr.deleteAllUserBookmark(mBookReaderInfo.ssId);
						bookmarkAdapter.refresh();
					}

				}
			})
			.setNegativeButton(Res.getResourceId(mContext, "string", "no"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
	}

	/**
	 * Returns false while a page is loading, when there is no current page, or when the insert
	 * reports failure. An already existing bookmark returns true after a toast.
	 */
	private boolean addBookmark(String title, String remark) {
		boolean bAdd = false;
		PageInfo pi = mBookReaderInfo.mCurPage;
		if (actionListener.isLoadingPage(true))
			return bAdd;
		// The current page's word info supplies the record saved with the bookmark and, for an
		// empty title, the fallback text taken by subString(30).
		PageWordInfo pwi = mBookReaderInfo.mCurPage.mBookPageInfo.mPageOutData.pageWordsInfo;

		String sRecord = "";
		if (pwi != null) {
			sRecord = pwi.getFirstWordRecord();
		}

		// An empty typed title is replaced by the page excerpt when one exists; if the excerpt is
		// also empty, the bookmark is stored with an empty title.
		if ((title == null) || "".equals(title)) {
			String sTitle = "";
			if (pwi != null) {
				sTitle = pwi.subString(30);
			}

			if (!sTitle.equals("") && title.equals("")) {
				title = sTitle;
			}
		}

		if (pi != null) {

			// Any result other than -2 or -1 counts as a successful insert.
			long br = bookmarkMgr.insertNewBookmark(mBookReaderInfo.ssId, title, pi.pageType, pi.pageNo, sRecord, remark);
			// -2: bookmark already exists, -1: insert failed
			if (br == -2L) {
				Toast.makeText(mContext, Res.getResourceId(mContext, "string", "bookmark_exist"), Toast.LENGTH_SHORT).show();
				return true;
			} else if (br == -1L) {
				return bAdd;
			}

			bAdd = true;
		}

		// On success the adapter reloads from the store, so the new bookmark appears in cursor
		// order without being inserted into the list by hand.
		if (bAdd) {
			if (bookmarkAdapter != null)
				bookmarkAdapter.refresh();
		}

		return bAdd;
	}

}
