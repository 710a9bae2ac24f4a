/*
 * Bottom toolbar of the reader screen, with one layout per book type: EPUB books get only a
 * progress seek bar, and other books get a page-number tip and a row of tool buttons. Every button
 * click and seek-bar movement goes to mActionListener as an EnumReaderButton value, the source
 * view and an int argument. initData picks the layout, then changeReadMode applies the drawables
 * for read modes 0 and 1. show, updatePageNo and changeReadMode refresh the seek bar or the tip
 * text from the current page held in mBookReaderInfo.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.reader.bookreader.EnumReaderButton;

/***
 * 阅读页面的BookReaderHybridView类里， 底部的工具栏。
 */
public class ReaderBottomBar extends BaseReaderLayout implements View.OnClickListener {

    /**
     * Nothing in this class assigns these views, and onFinishInflate registers listeners on most
     * of them, so they must be non-null before inflation finishes.
     */
    public ImageButton go_category_button;
    public ImageButton go_note_button;
    public ImageButton ibtn_read_lightness;
    public ImageButton ibtn_read_goto_page;
    public ImageButton ibtn_read_pdf_orientation;
    public ImageButton ibtn_read_pdf_settings;
    public TextView read_page_tip;
    public SeekBar read_progressepub;
    public SeekBar read_progressepub_night;
    public ViewGroup read_bottom_toolbtns;

    /**
     * 底部的工具栏。
     * @param context
     * @param attrs
     */
    public ReaderBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 底部的工具栏。
     * @param context
     */
    public ReaderBottomBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        go_category_button.setOnClickListener(this);
        go_note_button.setOnClickListener(this);
        ibtn_read_lightness.setOnClickListener(this);
        ibtn_read_goto_page.setOnClickListener(this);
        ibtn_read_pdf_orientation.setOnClickListener(this);
        ibtn_read_pdf_settings.setOnClickListener(this);
        read_page_tip.setOnClickListener(this);
        // One listener serves both seek bars, since updateSeekBar makes at most one of them
        // visible and both report the same button type.
        OnSeekBarChange seekBarListener = new OnSeekBarChange();
        read_progressepub.setOnSeekBarChangeListener(seekBarListener);
        read_progressepub_night.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Relays seek-bar movement as ReadProgresseSeekBar events: the progress value while the user
     * drags, then -1 on release, which can never be a real progress value because SeekBar progress
     * is at least 0.
     */
    private class OnSeekBarChange implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress calls from updateSeekBar arrive with fromUser false and are not
            // forwarded, so refreshing the bar does not echo back to the listener.
            if (fromUser) {  //拖动时更新显示的页码。
                mActionListener.onClickButton(EnumReaderButton.ReadProgresseSeekBar, seekBar, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Sent on every release, even when the thumb did not move.
            mActionListener.onClickButton(EnumReaderButton.ReadProgresseSeekBar, seekBar, -1);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The orientation icon is first chosen from the config; for non-EPUB books changeReadMode
        // then runs setBgAndIcon, which in read mode 0 or 1 sets the vertical icon for that mode.
        if (mBookReaderInfo.mBookReaderConfig.isOrientationPortrait()) {
            ibtn_read_pdf_orientation.setImageResource(Res.getDrawableId(mContext, "pdf_orientation_vertical"));
        } else {
            ibtn_read_pdf_orientation.setImageResource(Res.getDrawableId(mContext, "pdf_orientation_horizontal"));
        }
        // EPUB books hide the tip and the tool buttons and leave seek-bar visibility to
        // updateSeekBar inside changeReadMode; other books hide both seek bars and show the tip
        // and buttons.
        if (mBookReaderInfo.isEpubBook()) {
            read_page_tip.setVisibility(View.GONE);
            read_bottom_toolbtns.setVisibility(View.GONE);
            changeReadMode();
        } else {
            read_page_tip.setVisibility(View.VISIBLE);
            read_progressepub.setVisibility(View.GONE);
            read_progressepub_night.setVisibility(View.GONE);
            read_bottom_toolbtns.setVisibility(View.VISIBLE);
            // The tip has to be filled here because changeReadMode only refreshes the seek bar and
            // the drawables.
            updateTipText();
            changeReadMode();
        }
    }

    /**
     * Builds the tip from mCurPage: page type 6 shows pageNo/mTotalPage, so page 12 of 300 gives
     * "12/300"; every other type shows a localized label, a colon and page_no_tip formatted with
     * pageNo. A type with no case leaves the label empty, so the text starts with the colon.
     */
    public void updateTipText() {
        String pageTip = "";
        if (mBookReaderInfo.mCurPage.pageType == 6) {
            pageTip += mBookReaderInfo.mCurPage.pageNo + "/" + mBookReaderInfo.mTotalPage;
        } else {
            String typeDesc = "";
            switch (mBookReaderInfo.mCurPage.pageType) {
            case 8:
                typeDesc = mContext.getString(Res.getResourceId(mContext, "string", "att_page"));
                break;
            case 9:
                typeDesc = mContext.getString(Res.getResourceId(mContext, "string", "bac_page"));
                break;
            case 2:
                typeDesc = mContext.getString(Res.getResourceId(mContext, "string", "bok_page"));
                break;
            case 5:
                typeDesc = mContext.getString(Res.getResourceId(mContext, "string", "cat_page"));
                break;
            case 1:
                typeDesc = mContext.getString(Res.getResourceId(mContext, "string", "cov_page"));
                break;
            case 4:
                typeDesc = mContext.getString(Res.getResourceId(mContext, "string", "fow_page"));
                break;
            case 3:
                typeDesc = mContext.getString(Res.getResourceId(mContext, "string", "leg_page"));
                break;
            default:
                break;
            }
            pageTip = typeDesc + ":"
                    + mContext.getString(Res.getResourceId(mContext, "string", "page_no_tip"), mBookReaderInfo.mCurPage.pageNo);
        }
        read_page_tip.setText(pageTip);
    }

    /**
     * The seek bar is refreshed for every book type (for non-EPUB books that just hides both
     * bars), while only non-EPUB books get new toolbar drawables, since their buttons are the
     * visible ones.
     */
    @Override
    public void changeReadMode() {
        super.changeReadMode();
        updateSeekBar();
        if (!mBookReaderInfo.isEpubBook()) {
            setBgAndIcon();
        }

    }

    /**
     * 设置图片和背景。
     */
    private void setBgAndIcon() {
        // Only read modes 0 and 1 are handled; any other mode keeps the current background and
        // icons, and the pdf settings button is restyled in neither.
        if (mBookReaderInfo.mBookReaderConfig.getReadMode() == 0) {
            read_bottom_toolbtns.setBackgroundResource(Res.getDrawableId(mContext, "reader_toolbar_bottom_bg"));

            go_category_button.setImageResource(Res.getDrawableId(mContext, "go_category"));

            go_note_button.setImageResource(Res.getDrawableId(mContext, "note_open"));

            ibtn_read_lightness.setImageResource(Res.getDrawableId(mContext, "read_display"));

            ibtn_read_goto_page.setImageResource(Res.getDrawableId(mContext, "read_goto_page"));

            ibtn_read_pdf_orientation.setImageResource(Res.getDrawableId(mContext, "pdf_orientation_vertical"));

        } else if (mBookReaderInfo.mBookReaderConfig.getReadMode() == 1) {
            read_bottom_toolbtns.setBackgroundResource(Res.getDrawableId(mContext, "reader_toolbar_bottom_bg_night"));

            go_category_button.setImageResource(Res.getDrawableId(mContext, "go_category_night"));

            go_note_button.setImageResource(Res.getDrawableId(mContext, "note_open_click_night"));

            ibtn_read_lightness.setImageResource(Res.getDrawableId(mContext, "read_display_night"));

            ibtn_read_goto_page.setImageResource(Res.getDrawableId(mContext, "read_goto_page_night"));

            ibtn_read_pdf_orientation.setImageResource(Res.getDrawableId(mContext, "pdf_orientation_vertical_night"));
        }
    }

    /**
     * EPUB books move the seek bar to the current page; other books rewrite the tip text.
     */
    public void updatePageNo() {
        if (mBookReaderInfo.isEpubBook()) {
            updateSeekBar();
        } else {
            updateTipText();
        }
    }

    /**
     * A bar shows only for EPUB books with mEpubPageStatus 1 in read mode 0 or 1; otherwise both
     * are hidden. The range is shifted by startPage: mTotalPage 120, startPage 20 and pageNo 45
     * give max 100 and progress 25.
     */
    public void updateSeekBar() {
        if (mBookReaderInfo.isEpubBook() && mBookReaderInfo.mEpubPageStatus == 1) {
            if (mBookReaderInfo.mBookReaderConfig.getReadMode() == 0) {
                read_progressepub.setVisibility(View.VISIBLE);
                read_progressepub_night.setVisibility(View.GONE);
                read_progressepub.setMax(mBookReaderInfo.mTotalPage - mBookReaderInfo.startPage);
                read_progressepub.setProgress(mBookReaderInfo.mCurPage.pageNo - mBookReaderInfo.startPage);
            } else if (mBookReaderInfo.mBookReaderConfig.getReadMode() == 1) {
                read_progressepub.setVisibility(View.GONE);
                read_progressepub_night.setVisibility(View.VISIBLE);
                read_progressepub_night.setMax(mBookReaderInfo.mTotalPage - mBookReaderInfo.startPage);
                read_progressepub_night.setProgress(mBookReaderInfo.mCurPage.pageNo - mBookReaderInfo.startPage);
            }
        } else {
            read_progressepub.setVisibility(View.GONE);
            read_progressepub_night.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Each button maps to its own EnumReaderButton with argument 0; clicks from any other view
        // are ignored.
        if (v == go_category_button) {
            mActionListener.onClickButton(EnumReaderButton.Catalog,v, 0);
        } else if (v == go_note_button) {
            mActionListener.onClickButton(EnumReaderButton.Note,v,0);
        } else if (v == ibtn_read_lightness) {
            mActionListener.onClickButton(EnumReaderButton.Lightness,v,0);
        } else if (v == ibtn_read_goto_page) {
            mActionListener.onClickButton(EnumReaderButton.ReadProgresse,v,0);
        } else if (v == ibtn_read_pdf_orientation) {
            mActionListener.onClickButton(EnumReaderButton.Orientation,v,0);
        } else if (v == ibtn_read_pdf_settings) {
            mActionListener.onClickButton(EnumReaderButton.Setting,v,0);
        } else if (v == read_page_tip) {
            mActionListener.onClickButton(EnumReaderButton.PageNum,v,0);
        }
    }
    
    @Override
    public void show() {
        // Page content is refreshed before showView runs, so the bar appears with the current
        // page.
        super.show();
        if(mBookReaderInfo.isEpubBook()) {
            updateSeekBar();
        }else {
            updateTipText();
        }
        showView(this, true, 1);
    }
    
    @Override
    public void hidden() {
        super.hidden();
        // Passes false with the same third argument 1 that show uses.
        showView(this, false, 1);
    }

}
