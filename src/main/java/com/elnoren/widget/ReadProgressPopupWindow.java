/*
 * Shows a bottom popup with a reading-progress seek bar and a go-to-page button, themed for day or
 * night mode. The Context must be a ReaderListener, and its BookReaderInfo gives the current page,
 * total pages and start page that set the bar's range and the button label. Dragging the bar
 * updates the label and reports each position to the listener. Releasing the bar reports again
 * with -1, and tapping the button sends a PageNum event.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.elnoren.core.Res;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.ReaderListener;

/**
 * ReaderPdg 中的阅读进度条
 *
 */
public class ReadProgressPopupWindow extends PopupWindow {

	private SeekBar sbReadProgress;
	private ReaderListener actionListener;
	private BookReaderInfo mBookReaderInfo;
	private Button btnGotoPage;

	public ReadProgressPopupWindow(Context context, int resid) {
		super(context);
		// This cast throws ClassCastException if the Context is not a ReaderListener.
		actionListener = (ReaderListener) context;
		mBookReaderInfo = actionListener.getBookReaderInfo();
		ViewGroup layout = (ViewGroup) View.inflate(context, resid, null);
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// 动画效果
		setAnimationStyle(Res.getResourceId(context, "style", "popupwindow_bottom_anmation"));
		// 阅读条
		sbReadProgress = (SeekBar) layout.findViewById(Res.getResourceId(context, "id", "sb_read_progress"));
		// 跳转页按钮
		btnGotoPage = (Button) layout.findViewById(Res.getResourceId(context, "id", "btn_goto_page"));
		sbReadProgress.setOnSeekBarChangeListener(mLightnessSBListener);
		btnGotoPage.setOnClickListener(gotoPageListener);
		
		// 初始化页码信息
		int curProgress = mBookReaderInfo.mCurPage.pageNo;
		// The page type decides the start position: below 6 puts the thumb at 1, above 6 at the
		// end of the range, and exactly 6 uses the page number itself.
		if (mBookReaderInfo.mCurPage.pageType < 6) {
			curProgress = 1;
        } else if (mBookReaderInfo.mCurPage.pageType > 6) {
        	curProgress = mBookReaderInfo.mTotalPage - mBookReaderInfo.startPage;
        }
		// The range covers the pages after startPage: with 200 total pages and startPage 10, the
		// bar runs from 0 to 190.
		sbReadProgress.setMax(mBookReaderInfo.mTotalPage - mBookReaderInfo.startPage); 
		sbReadProgress.setProgress(curProgress);
		btnGotoPage.setText(curProgress+"/"+mBookReaderInfo.mTotalPage);
		
		// --日间/夜间模式--
		if (mBookReaderInfo.mBookReaderConfig.getReadMode() == 0) {
			layout.setBackgroundResource(Res.getDrawableId(context, "reader_toolbar_bottom_bg"));
			sbReadProgress.setThumb(context.getResources().getDrawable(Res.getDrawableId(context, "epub_progress_swipe_point")));
			sbReadProgress.setProgressDrawable(context.getResources().getDrawable(Res.getDrawableId(context, "seekbar_style_ep")));
			btnGotoPage.setBackgroundResource(Res.getDrawableId(context, "border_blue"));
			btnGotoPage.setTextColor(context.getResources().getColor(Res.getColorId(context, "normal_blue")));
			int pading = DisplayUtil.dp2px(context, 5);
			btnGotoPage.setPadding(pading, pading, pading, pading);
			
		} else if (mBookReaderInfo.mBookReaderConfig.getReadMode() == 1) {
			layout.setBackgroundResource(Res.getDrawableId(context, "reader_toolbar_bottom_bg_night"));
			sbReadProgress.setThumb(context.getResources().getDrawable(Res.getDrawableId(context, "progress_swipe_point_night")));
			sbReadProgress.setProgressDrawable(context.getResources().getDrawable(Res.getDrawableId(context, "seekbar_style_ep_night")));
			btnGotoPage.setBackgroundResource(Res.getDrawableId(context, "border_blue_night"));
			btnGotoPage.setTextColor(context.getResources().getColor(Res.getColorId(context, "night_blue")));
			int pading = DisplayUtil.dp2px(context, 5);
			btnGotoPage.setPadding(pading, pading, pading, pading);
			
		}		
	}

	private android.widget.SeekBar.OnSeekBarChangeListener mLightnessSBListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Sends -1 rather than a position once the drag ends, because each position was
			// already sent from onProgressChanged.
			if (actionListener != null)
				actionListener.onClickButton(EnumReaderButton.ReadProgresseSeekBar, seekBar, -1);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags count, so the setProgress call in the constructor sends nothing.
			if (fromUser) {
				// The bar position plus startPage gives the page shown: position 50 with startPage
				// 10 shows 60/200 for a 200-page book.
				int currentPage = progress + mBookReaderInfo.startPage;
				btnGotoPage.setText(currentPage+"/"+mBookReaderInfo.mTotalPage);
				actionListener.onClickButton(EnumReaderButton.ReadProgresseSeekBar, seekBar, progress);
			}
		}
	};	
	
	/**
	 * 跳转页
	 */
	private View.OnClickListener gotoPageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The value 0 comes with the PageNum event, and the listener gets the button as its
			// view.
			if (actionListener != null)
				actionListener.onClickButton(EnumReaderButton.PageNum, v, 0);
		}
	};
}
