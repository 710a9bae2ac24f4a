/*
 * Shows a reader settings popup for epub zoom, normal or night read mode, page turn mode, screen
 * close mode and brightness. Every user choice goes out through the ReaderListener's onClickButton
 * as an EnumReaderButton plus an int value. The popup does not write the reader config itself; it
 * only reads that config, from mBookReaderInfo, to set up its views. The listener must be set with
 * setReaderListener, and the zoom model with setEpubBookZoom, before initViews runs, because
 * initViews and initZoomBtnEnable dereference both without null checks.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.reader.EpubBookZoom;
import com.elnoren.reader.PageMode;
import com.elnoren.reader.PageModeAdapter;
import com.elnoren.reader.PopupWindowBar;
import com.elnoren.reader.ScreenCloseModeAdapter;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.ReaderListener;
import com.elnoren.reader.util.PageModeUtil;
import com.elnoren.util.Util;

/**
 * Theme, selections and brightness are read from the reader config once, in initViews; later
 * choices are reported to the listener and not re-applied to these views here.
 */
public class ReadSettingsPopupWindow extends PopupWindowBar {
	private Context mContext;
	private ImageButton mEpubZoomInBtn, mEpubZoomOutBtn;
	private Button mReadModeNormalBtn, mReadModeNightBtn;
	private ReaderListener actionListener;
	private EpubBookZoom mEpubBookZoom;
	private PageModeAdapter mPageModeAdapter;
	private ScreenCloseModeAdapter mSCModeAdapter;
	private ListView mPageModeLv, mScreenCloseModeLv;
	private LinearLayout mLayoutPageModeTitleView, mScreenCloseSub, mLayoutLightAdjuestViewBack, mLayoutReadModeView,
			mLayoutPageModeView, mLayoutScreenCloseView, mLayoutZoom;
	private LinearLayout mLayoutPageModeSubView, mLayoutScreenCloseTitleView, mLayoutScreenCloseSubView;
	private SeekBar mSeekBarLightness, mSeekBarLightnessNight;
	private ImageView mIvPageModeIcon, mIvScreenCloseIcon;
	private TextView mTvPageMode, mTvScreenClose;
	private View mReadModeNormalView, mReadModeNightView, mZoomSplit;
	protected BookReaderInfo mBookReaderInfo;

	/**
	 * The two list adapters are created here, before any reader listener exists, so initViews can
	 * attach them; their read mode and selected rows are filled in later from the config.
	 */
	public ReadSettingsPopupWindow(Context context, View anchor, View popupView) {
		super(anchor, popupView);
		this.mContext = context;
		setMode(1);
		setOffsetY(20);
		mPageModeAdapter = new PageModeAdapter(mContext);
		mSCModeAdapter = new ScreenCloseModeAdapter(mContext);
	}

	@Override
	protected void initViews() {
		// The superclass setup runs first, then injectViews, because every following step
		// dereferences the view fields that injectViews assigns.
		super.initViews();
		injectViews();
		mEpubZoomInBtn.setOnTouchListener(mTouchListener);
		mEpubZoomInBtn.setOnClickListener(mZoomInListener);
		mEpubZoomOutBtn.setOnTouchListener(mTouchListener);
		mEpubZoomOutBtn.setOnClickListener(mZoomOutListener);

		mReadModeNormalBtn.setOnClickListener(this.mReadModeNormalListener);
		mReadModeNightBtn.setOnClickListener(this.mReadModeNightListener);
		mReadModeNormalView.setOnClickListener(this.mReadModeNormalListener);
		mReadModeNightView.setOnClickListener(this.mReadModeNightListener);

		mPageModeLv.setAdapter(mPageModeAdapter);
		mPageModeLv.setOnItemClickListener(mOnPageModeItemClickListener);

		mScreenCloseModeLv.setAdapter(mSCModeAdapter);
		mScreenCloseModeLv.setOnItemClickListener(mOnSCModeItemClickListener);
		// screen close mode 100 is shown at the last list position
		if (mBookReaderInfo.mBookReaderConfig.getScreenCloseMode() == 100) {
			mSCModeAdapter.setSelectedItem(4);
		} else {
			// Screen close modes 0 to 3 are used directly as list positions, which matches the
			// switch in mOnSCModeItemClickListener that maps positions back to values.
			mSCModeAdapter.setSelectedItem(mBookReaderInfo.mBookReaderConfig.getScreenCloseMode());
		}
		mLayoutPageModeTitleView.setOnClickListener(mPageModeSubListener);
		mScreenCloseSub.setOnClickListener(mScreenCloseSubListener);
		// adjustViews runs after the lists have adapters, so its selector and divider settings
		// apply to populated lists.
		adjustViews();
		mPageModeAdapter.setReadMode(mBookReaderInfo.mBookReaderConfig.getReadMode());
		mSCModeAdapter.setReadMode(mBookReaderInfo.mBookReaderConfig.getReadMode());
		// getPosByState turns the stored page mode state into a list position; the click listener
		// reverses this with getPageMode(position).getReadInfoState().
		mPageModeAdapter.setSelectedItem(PageModeUtil.getPosByState(mBookReaderInfo.mBookReaderConfig.getPageMode()));
		mSeekBarLightness.setMax(255);
		// Progress is set before the change listener is attached, so the initial value is not
		// echoed back to the reader as a brightness change.
		mSeekBarLightness.setProgress(mBookReaderInfo.mBookReaderConfig.getAlpha());
		mSeekBarLightness.setOnSeekBarChangeListener(mLightnessSBListener);
		mSeekBarLightnessNight.setMax(255);
		// Both bars get the same 0 to 255 range and the same stored alpha, so switching between
		// them keeps the value; only one is visible at a time.
		mSeekBarLightnessNight.setProgress(mBookReaderInfo.mBookReaderConfig.getAlpha());
		mSeekBarLightnessNight.setOnSeekBarChangeListener(mLightnessSBListener);
		// This needs mEpubBookZoom to be set, because initZoomBtnEnable calls canZoomOut and
		// canZoomIn on it without a null check.
		initZoomBtnEnable();
	}
	/**
	 * Read mode 1 selects the night resources and any other value selects the normal ones. Both
	 * branches assign all five locals, so the shared code after the if can use them. The tile of
	 * the current mode gets a fixed gray (26,26,26 at night, 204,204,204 in normal mode), and the
	 * other tile gets the fill color.
	 */
	private void adjustViews() {
		int txtColor, lumColor, txtFillColor, lumSrc;
		int mListSelector;
		if (mBookReaderInfo.mBookReaderConfig.getReadMode() == 1) {
			mEpubZoomInBtn.setBackgroundResource(Res.getResourceId(mContext, "drawable", "btn_night"));
			mEpubZoomOutBtn.setBackgroundResource(Res.getResourceId(mContext, "drawable", "btn_night"));
			mSeekBarLightnessNight.setVisibility(View.VISIBLE);
			mSeekBarLightness.setVisibility(View.GONE);
			mIvPageModeIcon.setImageResource(Res.getResourceId(mContext, "drawable", "site_arrow_down_night"));
			mIvScreenCloseIcon.setImageResource(Res.getResourceId(mContext, "drawable", "site_arrow_down_night"));
			txtColor = mContext.getResources().getColor(
					Res.getResourceId(mContext, "color", "night_mode_text_color"));
			lumColor = mContext.getResources().getColor(
					Res.getResourceId(mContext, "color", "read_set_line_color_night"));
			txtFillColor = mContext.getResources().getColor(
					Res.getResourceId(mContext, "color", "read_set_fill_color_night"));
			lumSrc = Res.getResourceId(mContext, "drawable", "epub_lum_back_nightmode");
			mReadModeNormalView.setBackgroundColor(txtFillColor);
			mReadModeNightView.setBackgroundColor(Color.rgb(26, 26, 26));
			mListSelector = mContext.getResources().getColor(Res.getResourceId(mContext, "color", "list_selector_night"));
		} else {
			mEpubZoomInBtn.setBackgroundResource(Res.getResourceId(mContext, "drawable", "btn_normal"));
			mEpubZoomOutBtn.setBackgroundResource(Res.getResourceId(mContext, "drawable", "btn_normal"));
			mSeekBarLightnessNight.setVisibility(View.GONE);
			mSeekBarLightness.setVisibility(View.VISIBLE);
			mIvPageModeIcon.setImageResource(Res.getResourceId(mContext, "drawable", "arrow_expand"));
			mIvScreenCloseIcon.setImageResource(Res.getResourceId(mContext, "drawable", "arrow_expand"));
			txtColor = mContext.getResources().getColor(
					Res.getResourceId(mContext, "color", "read_set_text_color"));
			lumColor = mContext.getResources().getColor(
					Res.getResourceId(mContext, "color", "read_set_line_color"));
			txtFillColor = mContext.getResources().getColor(
					Res.getResourceId(mContext, "color", "read_set_fill_color"));
			lumSrc = Res.getResourceId(mContext, "drawable", "epub_lum_back");
			mReadModeNormalView.setBackgroundColor(Color.rgb(204, 204, 204));
			mReadModeNightView.setBackgroundColor(txtFillColor);
			mListSelector = mContext.getResources().getColor(Res.getResourceId(mContext, "color", "list_selector"));
		}

		mLayoutLightAdjuestViewBack.setBackgroundResource(lumSrc);
		mLayoutPageModeView.setBackgroundResource(lumSrc);
		mLayoutScreenCloseView.setBackgroundResource(lumSrc);
		mLayoutZoom.setBackgroundResource(lumSrc);
		mLayoutReadModeView.setBackgroundResource(lumSrc);
		mTvPageMode.setTextColor(txtColor);
		mTvScreenClose.setTextColor(txtColor);
		mReadModeNormalBtn.setTextColor(txtColor);
		mReadModeNightBtn.setTextColor(txtColor);

		mZoomSplit.setBackgroundColor(lumColor);
		// The page mode list gets a fixed height of 90dp converted by DisplayUtil, plus one pixel,
		// instead of wrapping its content.
		mPageModeLv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(mContext, 90) + 1));
		mPageModeLv.setDivider(new ColorDrawable(lumColor));
		mPageModeLv.setDividerHeight(1);
		mScreenCloseModeLv.setDivider(new ColorDrawable(lumColor));
		mScreenCloseModeLv.setDividerHeight(1);

		mPageModeLv.setSelector(new ColorDrawable(mListSelector));
		mScreenCloseModeLv.setSelector(new ColorDrawable(mListSelector));
	}

	/**
	 * Each id is resolved by name at runtime, so the popup layout must contain every one of these
	 * ids. sc_title is stored in both mScreenCloseSub and mLayoutScreenCloseTitleView, so those
	 * two fields refer to the same view.
	 */
	private void injectViews() {
		mEpubZoomInBtn = (ImageButton) mPopubView.findViewById(Res.getResourceId(mContext, "id", "btn_zoom_in"));
		mEpubZoomOutBtn = (ImageButton) mPopubView.findViewById(Res.getResourceId(mContext, "id", "btn_zoom_out"));
		mReadModeNormalBtn = (Button) mPopubView.findViewById(Res.getResourceId(mContext, "id", "btn_rm_normal"));
		mReadModeNightBtn = (Button) mPopubView.findViewById(Res.getResourceId(mContext, "id", "btn_rm_night"));
		mReadModeNormalView = mPopubView.findViewById(Res.getResourceId(mContext, "id", "ll_rm_normal"));
		mReadModeNightView = mPopubView.findViewById(Res.getResourceId(mContext, "id", "ll_rm_night"));

		mPageModeLv = (ListView) mPopubView.findViewById(Res.getResourceId(mContext, "id", "page_mode"));
		mScreenCloseModeLv = (ListView) mPopubView.findViewById(Res.getResourceId(mContext, "id", "screen_close_mode"));
		mLayoutPageModeTitleView = (LinearLayout) mPopubView.findViewById(Res.getResourceId(mContext, "id", "pm_title"));
		mScreenCloseSub = (LinearLayout) mPopubView.findViewById(Res.getResourceId(mContext, "id", "sc_title"));
		mLayoutLightAdjuestViewBack = (LinearLayout) mPopubView.findViewById(Res.getResourceId(mContext, "id", "light_adjust_view_back"));
		mLayoutReadModeView = (LinearLayout) mPopubView.findViewById(Res.getResourceId(mContext, "id", "read_mode_view"));
		mLayoutPageModeTitleView = (LinearLayout) mPopubView.findViewById(Res.getResourceId(mContext, "id", "pm_title"));
		mLayoutPageModeSubView = (LinearLayout) mPopubView.findViewById(Res.getResourceId(mContext, "id", "pm_sub"));
		mLayoutPageModeView = (LinearLayout) mPopubView.findViewById(Res.getResourceId(mContext, "id", "page_mode_view"));
		mLayoutScreenCloseTitleView = (LinearLayout) mPopubView.findViewById(Res.getResourceId(mContext, "id", "sc_title"));
		mLayoutScreenCloseSubView = (LinearLayout) mPopubView.findViewById(Res.getResourceId(mContext, "id", "sc_sub"));
		mLayoutScreenCloseView = (LinearLayout) mPopubView.findViewById(Res.getResourceId(mContext, "id", "screen_close_view"));
		mSeekBarLightness = (SeekBar) mPopubView.findViewById(Res.getResourceId(mContext, "id", "sb_light_adjust"));
		mSeekBarLightnessNight = (SeekBar) mPopubView.findViewById(Res.getResourceId(mContext, "id",
				"sb_light_adjust_night"));
		mIvPageModeIcon = (ImageView) mPopubView.findViewById(Res.getResourceId(mContext, "id", "pm_down_icon"));
		mIvScreenCloseIcon = (ImageView) mPopubView.findViewById(Res.getResourceId(mContext, "id", "sc_down_icon"));
		mTvPageMode = (TextView) mPopubView.findViewById(Res.getResourceId(mContext, "id", "tv_page_mode"));
		mTvScreenClose = (TextView) mPopubView.findViewById(Res.getResourceId(mContext, "id", "tv_screen_close"));
		mLayoutZoom = (LinearLayout) mPopubView.findViewById(Res.getResourceId(mContext, "id", "ll_zoom"));
		mZoomSplit = mPopubView.findViewById(Res.getResourceId(mContext, "id", "v_zoom_split"));
	}

	/**
	 * Disables the tapped button and makes both zoom buttons unclickable before sending +1, so
	 * repeated taps cannot queue more zoom steps. In this class, only the enabled branches of
	 * initZoomBtnEnable make them clickable again.
	 */
	private View.OnClickListener mZoomInListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.setEnabled(false);
			mEpubZoomOutBtn.setClickable(false);
			mEpubZoomInBtn.setClickable(false);
			actionListener.onClickButton(EnumReaderButton.EpubZoom, v, 1);
		}
	};

	private View.OnClickListener mZoomOutListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.setEnabled(false);
			mEpubZoomOutBtn.setClickable(false);
			mEpubZoomInBtn.setClickable(false);
			// Same locking as zoom in, but the step sent is -1.
			actionListener.onClickButton(EnumReaderButton.EpubZoom, v, -1);
		}
	};

	/**
	 * Expands the page mode list with the grow animation and collapses the screen close section
	 * back to its title. Together with mScreenCloseSubListener, this keeps at most one of the two
	 * lists expanded.
	 */
	private View.OnClickListener mPageModeSubListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mLayoutPageModeTitleView.setVisibility(View.GONE);

			Animation animIn2 = AnimationUtils.loadAnimation(mContext, Res.getResourceId(mContext, "anim", "grow_from_top_anim"));
			mLayoutPageModeSubView.setAnimation(animIn2);
			mLayoutPageModeSubView.setVisibility(View.VISIBLE);

			mLayoutScreenCloseSubView.setVisibility(View.GONE);
			mLayoutScreenCloseTitleView.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Mirror of mPageModeSubListener: expands the screen close list and collapses the page mode
	 * section to its title.
	 */
	private View.OnClickListener mScreenCloseSubListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mLayoutScreenCloseTitleView.setVisibility(View.GONE);

			Animation animIn2 = AnimationUtils.loadAnimation(mContext, Res.getResourceId(mContext, "anim", "grow_from_top_anim"));
			mLayoutScreenCloseSubView.setAnimation(animIn2);
			mLayoutScreenCloseSubView.setVisibility(View.VISIBLE);

			mLayoutPageModeSubView.setVisibility(View.GONE);
			mLayoutPageModeTitleView.setVisibility(View.VISIBLE);
		}
	};

	private View.OnClickListener mReadModeNormalListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sends 0 for normal mode and then closes the popup; the new theme is not applied to
			// these views here, only through adjustViews in initViews.
			actionListener.onClickButton(EnumReaderButton.ReadMode, v, 0);
			dismiss();
		}
	};

	private View.OnClickListener mReadModeNightListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sends 1, the same value adjustViews treats as night mode, and then closes the popup.
			actionListener.onClickButton(EnumReaderButton.ReadMode, v, 1);
			dismiss();
		}
	};

	/**
	 * Gives the zoom buttons a pressed look by darkening the background and, for an ImageButton,
	 * its image on ACTION_DOWN, and restores both on ACTION_UP or ACTION_CANCEL.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v != null) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(Util.getDarkerDrawable(v.getBackground()));
					if (v instanceof ImageButton) {
						ImageButton ibtn = (ImageButton) v;
						ibtn.setImageDrawable(Util.getDarkerDrawable(ibtn.getDrawable()));
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundDrawable(Util.getNormalDrawable(v.getBackground()));
					if (v instanceof ImageButton) {
						ImageButton ibtn = (ImageButton) v;
						ibtn.setImageDrawable(Util.getNormalDrawable(ibtn.getDrawable()));
					}
				}
			}
			// Returning false leaves the event unconsumed, so the normal click handling, and with
			// it the zoom click listeners, still runs.
			return false;
		}
	};
	private AdapterView.OnItemClickListener mOnPageModeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
			// The popup is dismissed first, and the selection is still updated so the list shows
			// the chosen row if the popup is shown again.
			dismiss();
			mPageModeAdapter.setSelectedItem(position);
			mPageModeAdapter.notifyDataSetInvalidated();
			boolean isChangeMode = false;
			PageMode pm = mPageModeAdapter.getPageMode(position);
			// The listener is only told when the chosen state differs from the stored page mode,
			// so picking the current mode just closes the popup.
			if (mBookReaderInfo.mBookReaderConfig.getPageMode() != pm.getReadInfoState()) {
				isChangeMode = true;
			}
			if (isChangeMode) {
				actionListener.onClickButton(EnumReaderButton.PageMode, v, pm.getReadInfoState());
			}
		}
	};

	/**
	 * Position 4 sends 100 and positions 0 to 3 send their own index, the reverse of the mapping
	 * in initViews. For example, tapping the fifth row sends 100 and tapping the second row sends
	 * 1. Any other position sends nothing.
	 */
	private AdapterView.OnItemClickListener mOnSCModeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
			mSCModeAdapter.setSelectedItem(position);
			mSCModeAdapter.notifyDataSetInvalidated();
			dismiss();
			switch (position) {
			case 0:
				actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, v, 0);
				break;
			case 1:
				actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, v, 1);
				break;
			case 2:
				actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, v, 2);
				break;
			case 3:
				actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, v, 3);
				break;
			case 4:
				actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, v, 100);
				break;
			}
		}
	};

	/**
	 * Shared by the day and night bars; the seekBar argument tells the listener which one moved.
	 */
	private SeekBar.OnSeekBarChangeListener mLightnessSBListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Fires on every progress change, including each step of a drag, with a value from 0
			// to 255 because both bars have that maximum.
			actionListener.onClickButton(EnumReaderButton.LightnessSeekBar, seekBar, progress);
		}
	};

	/**
	 * Also caches the listener's BookReaderInfo, which initViews and the page mode click listener
	 * read. A null listener throws a NullPointerException here.
	 */
	public void setReaderListener(ReaderListener listener) {
		this.actionListener = listener;
		mBookReaderInfo = actionListener.getBookReaderInfo();
	}

	/**
	 * The null checks allow this to be called before injectViews has run, but mEpubBookZoom must
	 * already be set. The disabled branches leave clickability alone, and the enabled branches
	 * restore the clickability that the zoom click listeners cleared.
	 */
	public void initZoomBtnEnable() {
		if (mEpubZoomOutBtn != null) {
			if (!mEpubBookZoom.canZoomOut()) {
				mEpubZoomOutBtn.setEnabled(false);
			} else {
				mEpubZoomOutBtn.setEnabled(true);
				mEpubZoomOutBtn.setClickable(true);
			}
		}
		if (mEpubZoomInBtn != null) {
			if (!mEpubBookZoom.canZoomIn()) {
				mEpubZoomInBtn.setEnabled(false);
			} else {
				mEpubZoomInBtn.setEnabled(true);
				mEpubZoomInBtn.setClickable(true);
			}
		}
	}

	/**
	 * Must be called before initViews or initZoomBtnEnable, both of which use this zoom model.
	 */
	public void setEpubBookZoom(EpubBookZoom mEpubBookZoom) {
		this.mEpubBookZoom = mEpubBookZoom;
	}
}
