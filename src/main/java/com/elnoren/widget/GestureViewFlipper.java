/*
 * Adds fling paging to a ViewFlipper. A GestureDetector sees every touch, both while intercepting
 * and in onTouchEvent, and a mostly horizontal fling moves one child left or right. setCurrentItem
 * picks slide or fade animations by direction, or none, before switching. Only fling-driven
 * changes reach the page listener.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper whose pages also change with a sideways fling; the listener hears each change.
 */
public class GestureViewFlipper extends ViewFlipper {

    public interface OnViewFlipperPageChangeListener {
        void onPageSelected(int page);
    }

    private OnViewFlipperPageChangeListener pageChangeListener;
    private final GestureDetector detector;

    public GestureViewFlipper(Context context) {
        this(context, null);
    }

    public GestureViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that are mostly vertical are left to the children, and a fling with a
                // null start event is also ignored.
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // A leftward fling (end x below start x) goes to the next child and a rightward
                // one to the previous, e.g. child 2 flung left becomes 3.
                int page = getDisplayedChild() + (e2.getX() < e1.getX() ? 1 : -1);
                // Flings past the first or last child are consumed but change nothing.
                if (page >= 0 && page < getChildCount()) {
                    setCurrentItem(page, true);
                    if (pageChangeListener != null) {
                        pageChangeListener.onPageSelected(page);
                    }
                }
                return true;
            }
        });
    }

    public void setPageChangeListener(OnViewFlipperPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setCurrentItem(int page, boolean animate) {
        // Selecting the child already shown does nothing, so no animation is set.
        if (page == getDisplayedChild()) {
            return;
        }
        boolean forward = page > getDisplayedChild();
        if (animate) {
            setInAnimation(AnimationUtils.loadAnimation(getContext(),
                    forward ? android.R.anim.slide_in_left : android.R.anim.fade_in));
            setOutAnimation(AnimationUtils.loadAnimation(getContext(),
                    forward ? android.R.anim.slide_out_right : android.R.anim.fade_out));
        } else {
            // The animations are cleared so that an unanimated switch does not reuse the ones set
            // by the last animated call.
            setInAnimation(null);
            setOutAnimation(null);
        }
        setDisplayedChild(page);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a handled fling makes the detector return true, which then takes the rest of the
        // gesture away from the children.
        return detector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return detector.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}
