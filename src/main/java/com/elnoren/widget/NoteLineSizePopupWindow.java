/*
 * Shows a popup list of note line sizes over the reader. The constructor takes the context as the
 * reader's listener, and initViews binds the list to the adapter and picks a day or night
 * background. A tap on a row reports the row's position as a NoteLineSize button press, then
 * closes the popup.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnoren.core.Res;
import com.elnoren.reader.PopupWindowBar;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.ReaderListener;
import com.elnoren.reader.note.BookNoteLineSizeAdapter;

public class NoteLineSizePopupWindow extends PopupWindowBar {

	private RelativeLayout mLayoutNoteLineSizeWinBack;
	private ListView lvNoteLineSizeList;

	private BookNoteLineSizeAdapter mAdapter;
	
	private int mReadMode;//阅读模式

	private ReaderListener actionListener;

	private Context mContext;

	public NoteLineSizePopupWindow(Context ctx, View popupContainer,
			View popupView) {
		super(popupContainer, popupView);
		mReadMode = 0;
		mContext = ctx;
		// The context must implement ReaderListener, otherwise this cast throws
		// ClassCastException.
		actionListener = (ReaderListener) mContext;
		setMode(1);
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		injectViews();
		
		 // mAdapter is read only here, so setNoteLineSizeAdapter must be called before initViews
		 // runs or the list gets a null adapter.
		 lvNoteLineSizeList.setAdapter(mAdapter);
		 lvNoteLineSizeList.setOnItemClickListener(new NoteLineSizeItemClickListener());
		adjustViews();
	}

	// read mode 1 is night mode
	private void adjustViews() {
		// Any mode other than 1, including the default 0, gets the day background.
		if(mReadMode == 1){
			mLayoutNoteLineSizeWinBack.setBackgroundResource(Res.getResourceId(mContext, "drawable", "epub_lum_back_nightmode"));
		}else{
			mLayoutNoteLineSizeWinBack.setBackgroundResource(Res.getResourceId(mContext, "drawable", "epub_lum_back"));
		}
	}

	private void injectViews() {
		mLayoutNoteLineSizeWinBack = (RelativeLayout) mPopubView.findViewById(Res.getResourceId(mContext, "id", "win_back"));
		lvNoteLineSizeList = (ListView) mPopubView.findViewById(Res.getResourceId(mContext, "id", "note_line_size_list"));
	}
	
	class NoteLineSizeItemClickListener implements AdapterView.OnItemClickListener{
		public NoteLineSizeItemClickListener() {
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			actionListener.onClickButton(EnumReaderButton.NoteLineSize, view, position);
			dismiss();
		}
	}
	
	/**
	 * This only stores the mode; adjustViews reads it during initViews, so a popup already built
	 * keeps its background.
	 */
	public void setReadMode(int mode){
		this.mReadMode = mode;
	}
	
	public void setNoteLineSizeAdapter(BookNoteLineSizeAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}
}
