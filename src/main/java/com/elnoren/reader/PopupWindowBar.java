/*
 * A PopupWindow anchored to a bar button. initViews must run before show, to set the content, the
 * wrap-content size, focus, outside touches and a fully transparent background.
 */
package com.elnoren.reader;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.core.Res;

/**
 * A popup panel hung from a bar button: mode 1 below the anchor, mode 0 above it, moved down by
 * offsetY. Subclasses find their views in mPopubView in initViews().
 */
public class PopupWindowBar extends PopupWindow {

    protected View mPopubView;
    protected View mAnchor;
    /**
     * 1 shows the popup below the anchor; any other value shows it above.
     */
    private int mMode;
    private int mOffsetY;

    public PopupWindowBar(View anchor, View content) {
        super(content.getContext());
        mAnchor = anchor;
        mPopubView = content;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setOffsetY(int offsetY) {
        mOffsetY = offsetY;
    }

    protected void initViews() {
        setContentView(mPopubView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** Read mode 0 day, 1 night. */
    public void changeBackground(int readMode) {
        mPopubView.setBackgroundResource(Res.getDrawableId(mPopubView.getContext(),
                readMode == 1 ? "epub_lum_back_nightmode" : "epub_lum_back"));
    }

    public void show() {
        if (mMode == 1) {
            showAsDropDown(mAnchor, 0, mOffsetY);
        } else {
            mPopubView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // showAsDropDown starts at the anchor's bottom, so lifting the popup by the anchor
            // height and its own measured height puts its bottom on the anchor's top. For example,
            // anchor 48, popup 200 and offset 0 give -248.
            showAsDropDown(mAnchor, 0, mOffsetY - mAnchor.getHeight() - mPopubView.getMeasuredHeight());
        }
    }
}
