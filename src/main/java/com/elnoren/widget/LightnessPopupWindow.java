/*
 * Builds a bottom popup with a brightness seek bar from the given layout. The context must be the
 * reader activity implementing ReaderListener, because it is cast to one for both the config and
 * the callbacks. Read mode 1 picks the night background. The bar starts at the stored alpha and
 * reports only user moves to the listener, as a LightnessSeekBar button event carrying the new
 * value.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.elnoren.core.Res;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.ReaderListener;

/**
 * The brightness bar (0..255) of books that are not EPUB, in the reader's day or night look.
 */
public class LightnessPopupWindow extends PopupWindow {

    public LightnessPopupWindow(Context context, int resid) {
        super(context);
        // A context that is not a ReaderListener throws ClassCastException here.
        final ReaderListener listener = (ReaderListener) context;
        int readMode = listener.getBookReaderInfo().mBookReaderConfig.getReadMode();
        ViewGroup layout = (ViewGroup) View.inflate(context, resid, null);
        layout.setBackgroundResource(Res.getDrawableId(context,
                readMode == 1 ? "reader_toolbar_bottom_bg_night" : "reader_toolbar_bottom_bg"));
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup receives key input such as back.
        setFocusable(true);
        setAnimationStyle(Res.getResourceId(context, "style", "popupwindow_bottom_anmation"));
        SeekBar seekBar = (SeekBar) layout.findViewById(Res.getId(context, "sb_lightness"));
        seekBar.setMax(255);
        // A negative stored alpha starts the bar at 0; values run from 0 to 255.
        seekBar.setProgress(Math.max(0, listener.getBookReaderInfo().mBookReaderConfig.getAlpha()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic changes are not forwarded, only drags.
                if (fromUser) {
                    listener.onClickButton(EnumReaderButton.LightnessSeekBar, seekBar, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
