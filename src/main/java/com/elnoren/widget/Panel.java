/*
 * A LinearLayout whose handle child toggles the visibility of its content child. Both children are
 * found by resource name in onFinishInflate, so the panel must be inflated from XML with both ids
 * present before any other method is used. setOpen is the only place that changes state: it shows
 * or hides the content, optionally marks the handle selected, slides the content in when opening
 * with animation, and tells the listener.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.elnoren.core.Res;

/**
 * A sliding drawer: a handle (id "panelHandle") that opens and closes the content below it (id
 * "panelContent").
 */
public class Panel extends LinearLayout {

    public interface OnPanelListener {
        void onPanelOpened(Panel panel);

        void onPanelClosed(Panel panel);
    }

    private View mHandle, mContent;
    private Interpolator mInterpolator;
    /**
     * True by default, so the handle's selected state follows the panel unless this is turned off.
     */
    private boolean mChangeHandle = true;
    private OnPanelListener mListener;

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Panel(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandle = findViewById(Res.getId(getContext(), "panelHandle"));
        mContent = findViewById(Res.getId(getContext(), "panelContent"));
        mHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The open state is read from visibility, so content hidden as INVISIBLE also
                // counts as closed and a tap opens it.
                setOpen(mContent.getVisibility() != VISIBLE, true);
            }
        });
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /** Whether the handle shows the panel's state (selected while open). */
    public void setChangeHandle(boolean changeHandle) {
        mChangeHandle = changeHandle;
    }

    public void setOnPanelListener(OnPanelListener listener) {
        mListener = listener;
    }

    public View getHandle() {
        return mHandle;
    }

    public View getContent() {
        return mContent;
    }

    public boolean isOpen() {
        return mContent.getVisibility() == VISIBLE;
    }

    public void setOpen(boolean open, boolean animate) {
        mContent.setVisibility(open ? VISIBLE : GONE);
        if (mChangeHandle) {
            mHandle.setSelected(open);
        }
        // Only opening is animated; closing hides the content at once.
        if (animate && open) {
            // Y moves from one content height below to 0, e.g. a 300 px content starts 300 px
            // lower and slides up over 400 ms.
            Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            slide.setDuration(400);
            if (mInterpolator != null) {
                slide.setInterpolator(mInterpolator);
            }
            mContent.startAnimation(slide);
        }
        if (mListener != null) {
            if (open) {
                mListener.onPanelOpened(this);
            } else {
                mListener.onPanelClosed(this);
            }
        }
    }
}
