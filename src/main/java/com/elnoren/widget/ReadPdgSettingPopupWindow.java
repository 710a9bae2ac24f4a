/*
 * Shows a bottom popup of reader settings with two radio groups, one for the page-turning mode and
 * one for the screen-off time. The constructor casts the Context to ReaderListener, reads the
 * stored values from its BookReaderInfo config and checks the matching radio buttons. One
 * checked-change listener serves both groups: it turns the checked button's resource id into a
 * number and passes it to the ReaderListener as a PageMode or ScreenCloseMode event, with the
 * group as the view. It then dismisses the popup.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.core.Res;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.ReaderListener;

/**
 * ReaderPdg 中菜单栏中的书籍更多设置
 *
 */
public class ReadPdgSettingPopupWindow extends PopupWindow {

	private ReaderListener actionListener;
	private Context mContext;

	private RadioGroup rgPageTurningMode;// 翻页方式
	private RadioGroup rgScreenCloseMode; // 屏幕关闭时间

	private RadioButton[] rbPageTurningModes;// 翻页方式
	private RadioButton[] rbScreenCloseModes;// 屏幕关闭时间

	private BookReaderInfo mBookReaderInfo;// 阅读的一些信息

	/**
	 * 方式(rg)改变 按下(rb)改变监听器
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Ids are looked up by name on each call and compared with the group and button ids;
			// with no listener nothing is sent and the popup stays open.
			if (ReadPdgSettingPopupWindow.this.actionListener != null) {
				if (group.getId() == Res.getResourceId(mContext, "id", "rg_page_mode")) { // 翻页方式
					// 设置改变后更改阅读器
					if (checkedId == Res.getResourceId(mContext, "id", "rb_page_mode_book")) { // 书籍
						// Page mode codes are book 1, horizontal 0 and vertical 2, the same
						// numbers setPageTurningMode uses as indexes into rbPageTurningModes.
						ReadPdgSettingPopupWindow.this.actionListener.onClickButton(EnumReaderButton.PageMode, group,
								1);
					} else if (checkedId == Res.getResourceId(mContext, "id", "rb_page_mode_hor")) { // 水平
						ReadPdgSettingPopupWindow.this.actionListener.onClickButton(EnumReaderButton.PageMode, group,
								0);
					} else if (checkedId == Res.getResourceId(mContext, "id", "rb_page_mode_ver")) { // 垂直
						ReadPdgSettingPopupWindow.this.actionListener.onClickButton(EnumReaderButton.PageMode, group,
								2);
					}
				} else if (group.getId() == Res.getResourceId(mContext, "id", "rg_screen_close_mode")) {// 屏幕关闭时间
					if (checkedId == Res.getResourceId(mContext, "id", "rb_screen_close_time_sys")) { // 系统
						// Screen-off codes are system 0, five minutes 1, ten minutes 2 and never
						// 100.
						ReadPdgSettingPopupWindow.this.actionListener.onClickButton(EnumReaderButton.ScreenCloseMode,
								group, 0);
					} else if (checkedId == Res.getResourceId(mContext, "id", "rb_screen_close_time_5m")) { // 5分钟
						ReadPdgSettingPopupWindow.this.actionListener.onClickButton(EnumReaderButton.ScreenCloseMode,
								group, 1);
					} else if (checkedId == Res.getResourceId(mContext, "id", "rb_screen_close_time_10m")) { // 10分钟
						ReadPdgSettingPopupWindow.this.actionListener.onClickButton(EnumReaderButton.ScreenCloseMode,
								group, 2);
					} else if (checkedId == Res.getResourceId(mContext, "id", "rb_screen_close_time_not")) { // 不关闭
						ReadPdgSettingPopupWindow.this.actionListener.onClickButton(EnumReaderButton.ScreenCloseMode,
								group, 100);
					}
				}
				// Any change in either group closes the popup, even when the checked id matched
				// none of the branches.
				ReadPdgSettingPopupWindow.this.dismiss();
			}
		}
	};

	public ReadPdgSettingPopupWindow(Context context, int resid) {
		super(context);
		mContext = context;
		// The Context must implement ReaderListener, or this cast throws ClassCastException.
		actionListener = (ReaderListener) mContext;
		mBookReaderInfo = actionListener.getBookReaderInfo();
		ViewGroup layout = (ViewGroup) View.inflate(context, resid, null);
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(Res.getResourceId(mContext, "style", "popupwindow_bottom_anmation"));

		// ----翻页方式----
		rgPageTurningMode = (RadioGroup) layout
				.findViewById(Res.getResourceId(mContext, "id", "rg_page_mode"));
		// ----屏幕关闭时间----
		rgScreenCloseMode = (RadioGroup) layout
				.findViewById(Res.getResourceId(mContext, "id", "rg_screen_close_mode"));
		// 添加监听器
		rgPageTurningMode.setOnCheckedChangeListener(onCheckedChangeListener);
		rgScreenCloseMode.setOnCheckedChangeListener(onCheckedChangeListener);

		// Each array index equals the code sent for that option, so a stored config value picks
		// its button directly.
		rbPageTurningModes = new RadioButton[3];
		rbScreenCloseModes = new RadioButton[5];
		rbPageTurningModes[0] = (RadioButton) layout.findViewById(Res.getResourceId(mContext, "id", "rb_page_mode_hor"));
		rbPageTurningModes[1] = (RadioButton) layout.findViewById(Res.getResourceId(mContext, "id", "rb_page_mode_book"));
		rbPageTurningModes[2] = (RadioButton) layout.findViewById(Res.getResourceId(mContext, "id", "rb_page_mode_ver"));

		rbScreenCloseModes[0] = (RadioButton) layout.findViewById(Res.getResourceId(mContext, "id", "rb_screen_close_time_sys"));
		rbScreenCloseModes[1] = (RadioButton) layout.findViewById(Res.getResourceId(mContext, "id", "rb_screen_close_time_5m"));
		rbScreenCloseModes[2] = (RadioButton) layout.findViewById(Res.getResourceId(mContext, "id", "rb_screen_close_time_10m"));
		// The never-off button sits at index 4, the slot setScreenCloseMode chooses for codes
		// above 2 such as 100.
		rbScreenCloseModes[4] = (RadioButton) layout.findViewById(Res.getResourceId(mContext, "id", "rb_screen_close_time_not"));
		
		setPageTurningMode(mBookReaderInfo.mBookReaderConfig.getPageMode());
		setScreenCloseMode(mBookReaderInfo.mBookReaderConfig.getScreenCloseMode());
	}

	private void setScreenCloseMode(int screenCloseMode) {
		// Codes 0 to 2 check the button at that index, any larger code such as 100 checks the
		// never-off button, and negative codes leave the group unchecked.
		if (screenCloseMode >= 0 && screenCloseMode <= 2) {
			rbScreenCloseModes[screenCloseMode].setChecked(true);
		} else if (screenCloseMode > 2) {
			rbScreenCloseModes[4].setChecked(true);
		}
	}

	private void setPageTurningMode(int pageTurningMode) {
		// A value outside 0 to 2 leaves no page mode button checked.
		if (pageTurningMode >= 0 && pageTurningMode < rbPageTurningModes.length) {
			rbPageTurningModes[pageTurningMode].setChecked(true);
		}
	}

}
