/*
 * Popup bar for picking the colour of a reader note from five swatch buttons. initViews finds the
 * views in the inflated popup, attaches one shared listener to all five buttons, picks the
 * background for day or night mode and paints the swatches. A click resets every swatch, gives the
 * pressed one an outlined drawable, and sends a colour int to the host context as a NoteColor
 * button event. The popup then closes itself.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elnoren.core.Res;
import com.elnoren.reader.PopupWindowBar;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.ReaderListener;

public class NoteColorPopupWindow extends PopupWindowBar {

    private Context mContext;

    private ReaderListener actionListener;

    private LinearLayout mLayoutNoteColorWinBack;

    private ImageButton ibtnRed;
    private ImageButton ibtnYel;
    private ImageButton ibtnBlu;
    private ImageButton ibtnGrn;
    private ImageButton ibtnBlk;

    private int mReadMode = 0; // 0: day mode, 1: night mode

    public NoteColorPopupWindow(Context context, View anchor, View popupView) {
        super(anchor, popupView);
        mContext = context;
        // The host context must implement ReaderListener, or this cast throws ClassCastException
        // at construction.
        actionListener = (ReaderListener) mContext;
        setMode(1);
    }

    @Override
    protected void initViews() {
        super.initViews();
        injectViews();

        NoteColorBtnListener ibtnListener = new NoteColorBtnListener();
        ibtnRed.setOnClickListener(ibtnListener);
        ibtnBlk.setOnClickListener(ibtnListener);
        ibtnBlu.setOnClickListener(ibtnListener);
        ibtnGrn.setOnClickListener(ibtnListener);
        ibtnYel.setOnClickListener(ibtnListener);

        // mReadMode is read only at this point, so a later setReadMode does not change a
        // background that has already been drawn.
        adjustViews();
        setColorDefaultBgP();
    }

    private void adjustViews() {
        if (mReadMode == 1) {
            mLayoutNoteColorWinBack.setBackgroundResource(Res.getResourceId(mContext, "drawable", "epub_lum_back_nightmode"));
        } else {
            mLayoutNoteColorWinBack.setBackgroundResource(Res.getResourceId(mContext, "drawable", "epub_lum_back"));
        }
    }

    private void injectViews() {
        mLayoutNoteColorWinBack = (LinearLayout) mPopubView.findViewById(Res.getResourceId(mContext, "id", "note_color_win_back"));
        ibtnRed = (ImageButton) mPopubView.findViewById(Res.getResourceId(mContext, "id", "mNoteColorDlgToRed"));
        ibtnYel = (ImageButton) mPopubView.findViewById(Res.getResourceId(mContext, "id", "mNoteColorDlgToYel"));
        ibtnBlu = (ImageButton) mPopubView.findViewById(Res.getResourceId(mContext, "id", "mNoteColorDlgToBlu"));
        ibtnGrn = (ImageButton) mPopubView.findViewById(Res.getResourceId(mContext, "id", "mNoteColorDlgToGrn"));
        ibtnBlk = (ImageButton) mPopubView.findViewById(Res.getResourceId(mContext, "id", "mNoteColorDlgToBlk"));
    }

    /**
     * Paints each swatch as a flat packed ARGB colour. It runs before each selection so that the
     * previous button loses its outline.
     */
    private void setColorDefaultBgP() {
        ibtnBlk.setBackgroundColor(-16777216);
        ibtnRed.setBackgroundColor(-65536);
        ibtnYel.setBackgroundColor(-256);
        ibtnGrn.setBackgroundColor(-16711936);
        ibtnBlu.setBackgroundColor(-16776961);
    }

    class NoteColorBtnListener implements View.OnClickListener {

        public NoteColorBtnListener() {
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            setColorDefaultBgP();
            // The default matches the red value, so a click from an unmatched id is reported the
            // same as red.
            int color = -2130771968;
            // The ids are resolved at run time, so they cannot serve as switch case labels; an if
            // chain compares them one by one.
            if ((Res.getResourceId(mContext, "id", "mNoteColorDlgToRed")) == id) {
                ibtnRed
                        .setBackgroundResource(Res.getResourceId(mContext, "drawable", "stocke_red_bg_xml"));
                color = -2130771968;
            } else if ((Res.getResourceId(mContext, "id", "mNoteColorDlgToGrn")) == id) {
                ibtnGrn
                        .setBackgroundResource(Res.getResourceId(mContext, "drawable", "stocke_grn_bg_xml"));
                color = -2143944893;
            } else if ((Res.getResourceId(mContext, "id", "mNoteColorDlgToBlu")) == id) {
                ibtnBlu
                        .setBackgroundResource(Res.getResourceId(mContext, "drawable", "stocke_blue_bg_xml"));
                color = -2147483393;
            } else if ((Res.getResourceId(mContext, "id", "mNoteColorDlgToBlk")) == id) {
                ibtnBlk
                        .setBackgroundResource(Res.getResourceId(mContext, "drawable", "stocke_blk_bg_xml"));
                color = Integer.MIN_VALUE;
            } else if ((Res.getResourceId(mContext, "id", "mNoteColorDlgToYel")) == id) {
                ibtnYel
                        .setBackgroundResource(Res.getResourceId(mContext, "drawable", "stocke_yel_bg_xml"));
                color = -2130706688;
            }

            // The listener gets the chosen colour, which differs from the swatch background
            // values, as its third argument. The popup closes only after that call returns.
            actionListener.onClickButton(EnumReaderButton.NoteColor, v,
                    color);
            NoteColorPopupWindow.this.dismiss();
        }

    }

    /**
     * Only stores the mode; it affects the background only if it is set before initViews runs.
     */
    public void setReadMode(int readMode) {
        this.mReadMode = readMode;
    }
}
