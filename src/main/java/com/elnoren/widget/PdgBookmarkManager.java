/*
 * Builds the bookmark panel by inflating a layout and wiring its edit button, bookmark ListView
 * and empty-state view to a PdgBookmarkAdapterEx. Tapping a row sends that bookmark's page type
 * and number to the ReaderListener. The edit button toggles the adapter's delete icons and the
 * catalog manager's back button. The adapter's change listener keeps the empty view in step after
 * deletions and reloads. setReaderListener and setBookCatalogManager must be called before a row
 * or the edit button is tapped, because those handlers use both without a null check.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elnoren.core.Res;
import com.elnoren.reader.bookreader.ReaderListener;
import com.elnoren.reader.document.PageInfo;

public class PdgBookmarkManager {

	private PdgBookmarkAdapterEx bookmarkAdapter = null;
	private Button editBookmarksButton;
	private Context context;
	private ListView bookmarkslist;
	private View vNoBookmark;
	private View rootView;
	/**
	 * Mirrors bookmarkAdapter.isEditable, and the edit button's label follows it.
	 */
	private boolean isBookmarkEditable = false;
	private ReaderListener actionListener;
	private BookCatalogManager mBookCatalogManager;

	public PdgBookmarkManager(Context context, int layoutId,
			PdgBookmarkAdapterEx bookmarkAdapter) {
		this.context = context;
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = mLayoutInflater.inflate(layoutId, null);
		editBookmarksButton = (Button) rootView.findViewById(Res.getResourceId(context, "id", "editbookmark"));
		bookmarkslist = (ListView) rootView.findViewById(Res.getResourceId(context, "id", "bookmarkslist"));
		vNoBookmark = (View) rootView.findViewById(Res.getResourceId(context, "id", "vNoBookmark"));
		this.bookmarkAdapter = bookmarkAdapter;
		this.bookmarkAdapter.isTitleEditable = false;
		// The listener is registered before the list is shown, so later deletions and refreshes
		// keep the empty view correct.
		this.bookmarkAdapter.setOnDeleteBookmarkListener(onDeleteBookmarkListener);
		bookmarkslist.setAdapter(bookmarkAdapter);
		setNoBookMarkViewVisibility();
		editBookmarksButton.setOnClickListener(onEditButtonClickListener);
		bookmarkslist.setOnItemClickListener(onBookmarkItemClickListener);
	}

	/**
	 * The empty-state view shows only when the adapter has zero rows.
	 */
	public void setNoBookMarkViewVisibility() {
			if (bookmarkAdapter.getCount() > 0) {
				vNoBookmark.setVisibility(View.GONE);
			} else {
				vNoBookmark.setVisibility(View.VISIBLE);
			}

	}
	
	public View getRootView() {
		return rootView;
	}

	public void setReaderListener(ReaderListener listener) {
		this.actionListener = listener;
	}

	private View.OnClickListener onEditButtonClickListener = new View.OnClickListener() {

		public void onClick(View view) {

			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides any open soft keyboard, using the clicked button's window token.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

			setNoBookMarkViewVisibility();

			// Entering edit mode shows the delete icons, labels the button "done" and hides the
			// back button; leaving reverses all three.
			if (isBookmarkEditable == false) {
				bookmarkAdapter.isEditable = true;
				bookmarkAdapter.notifyDataSetChanged();
				isBookmarkEditable = true;
				editBookmarksButton.setText(Res.getResourceId(context, "string", "done"));
				mBookCatalogManager.hiddenBtnBack();
			} else {
				bookmarkAdapter.isEditable = false;
				bookmarkAdapter.notifyDataSetChanged();
				isBookmarkEditable = false;
				editBookmarksButton.setText(Res.getResourceId(context, "string", "edit"));
				
				// 退出编辑时显示书签列表上的返回上个界面按钮
				mBookCatalogManager.showBtnBack();
			}
		}

	};

	private AdapterView.OnItemClickListener onBookmarkItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {

			// The row position indexes mBookmarkList directly, which matches the order in which
			// the adapter draws the rows.
			int pageNum = bookmarkAdapter.mBookmarkList.get(position).getPageNo();
			int pageType = bookmarkAdapter.mBookmarkList.get(position).getPageType();
			String title = bookmarkAdapter.mBookmarkList.get(position).getRecord();
			actionListener.goToPage(new PageInfo(pageType, pageNum));

		}
	};

	/**
	 * Replaces the adapter and binds the list view and the delete listener to it.
	 */
	public void setBookmarkAdapter(PdgBookmarkAdapterEx adapter) {
		// The new adapter gets this manager's delete listener and becomes the list's adapter, and
		// the empty view is rechecked against its count.
		bookmarkAdapter = adapter;
		bookmarkAdapter.setOnDeleteBookmarkListener(onDeleteBookmarkListener);
		bookmarkslist.setAdapter(bookmarkAdapter);
		setNoBookMarkViewVisibility();
	}

	public void setBookCatalogManager(BookCatalogManager bookCatalogManager) {
		mBookCatalogManager = bookCatalogManager;
	}

	
	private PdgBookmarkAdapterEx.OnBookmarkChangedListener onDeleteBookmarkListener = new PdgBookmarkAdapterEx.OnBookmarkChangedListener() {

		@Override
		public void onDelete(int pageType, int pageNo) {
			setNoBookMarkViewVisibility();
			if (actionListener != null) {
				// After a deletion, the reader is asked to update its toolbar, but only when a
				// ReaderListener has been set.
				actionListener.updateToolsBar(-1, 0);
			}
		}

		@Override
		public void onChange() {
			setNoBookMarkViewVisibility();
		}
		
	};
}
