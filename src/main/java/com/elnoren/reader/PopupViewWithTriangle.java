/*
 * Draws a speech-bubble view inside a RelativeLayout rather than in a window: a vertical
 * LinearLayout holds the content box above an arrow image. show attaches the bubble once and
 * positions it, update recomputes its margins from the anchor, and dismiss detaches it.
 */
package com.elnoren.reader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A bubble with a pointing triangle, shown inside a parent layout over (or, without room, under)
 * the view it points at.
 */
public class PopupViewWithTriangle {

    private final RelativeLayout mParent;
    private final LinearLayout mBubble;
    private final LinearLayout mBox;
    private final ImageView mArrow;

    public PopupViewWithTriangle(View parent, View content) {
        // The parent must be a RelativeLayout, because positioning uses RelativeLayout margins.
        mParent = (RelativeLayout) parent;
        mBubble = new LinearLayout(parent.getContext());
        mBubble.setOrientation(LinearLayout.VERTICAL);
        mBox = new LinearLayout(parent.getContext());
        mArrow = new ImageView(parent.getContext());
        mBubble.addView(mBox);
        mBubble.addView(mArrow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
    }

    public void setContentView(View content) {
        mBox.removeAllViews();
        // A view can have only one parent, so the content is detached from any old one before it
        // is added.
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        mBox.addView(content);
    }

    public void setBackgroundResource(int resid) {
        mBox.setBackgroundResource(resid);
    }

    public void setArrowResource(int resid) {
        mArrow.setImageResource(resid);
    }

    public void show(View anchor) {
        if (mBubble.getParent() == null) {
            mParent.addView(mBubble);
        }
        update(anchor);
    }

    public void update(View anchor) {
        mBubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = mBubble.getMeasuredWidth(), h = mBubble.getMeasuredHeight();
        // The bubble is centred on the anchor and clamped inside the parent. For example, anchor
        // left 100, width 40, bubble width 200 and parent width 480 give x = 20.
        int x = anchor.getLeft() + anchor.getWidth() / 2 - w / 2;
        x = Math.max(0, Math.min(x, mParent.getWidth() - w));
        int y = anchor.getTop() - h;
        // When there is no room above, the bubble goes below the anchor: anchor top 30 and bubble
        // height 80 give y = -50.
        if (y < 0) {
            y = anchor.getBottom();
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        mBubble.setLayoutParams(lp);
        LinearLayout.LayoutParams alp = (LinearLayout.LayoutParams) mArrow.getLayoutParams();
        // The arrow is shifted to point at the anchor's centre, using the width measured above.
        // With x = 20 and the anchor centre at 120, its margin is 100 minus half the arrow width.
        alp.leftMargin = Math.max(0, anchor.getLeft() + anchor.getWidth() / 2 - x - mArrow.getMeasuredWidth() / 2);
        mArrow.setLayoutParams(alp);
    }

    public boolean isShowing() {
        return mBubble.getParent() != null;
    }

    public void dismiss() {
        if (mBubble.getParent() != null) {
            mParent.removeView(mBubble);
        }
    }
}
