/*
 * Provides a base LinearLayout for reader panels. On construction it takes the context and keeps
 * it as the action listener when that context implements ReaderListener. After inflation it passes
 * itself and the context to ViewUtil.injectViews. Subclasses call initData to read the
 * BookReaderInfo from the listener, and showView to slide child views in or out. The show, hidden
 * and changeReadMode hooks do nothing here and exist for subclasses to override.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.elnoren.core.util.ViewUtil;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.ReaderListener;

public abstract class BaseReaderLayout extends LinearLayout {
    protected ReaderListener mActionListener;
    protected BookReaderInfo mBookReaderInfo;
    protected Context mContext;
    
    protected BaseReaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
    }
    
    protected BaseReaderLayout(Context context) {
        super(context);
        
        init();
    }
    
    /**
     * Runs from both constructors, so mContext and mActionListener are set before inflation
     * finishes; mActionListener stays null when the context is not a ReaderListener.
     */
    protected void init() {
        mContext = getContext();
        
        if ( mContext instanceof ReaderListener ) {
            mActionListener = (ReaderListener) mContext;
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        ViewUtil.injectViews(this, mContext);
    }
    
    /**
     * Reads through mActionListener, so this only works when the context implements
     * ReaderListener; init does not call it, so subclasses choose when the book data is read.
     */
    protected void initData(){
        mBookReaderInfo = mActionListener.getBookReaderInfo();
    }

    public void changeReadMode() {}

    public void show() {}
    public void hidden() {}
    
    /**
     * showFrom is a multiple of the view's own height: with showFrom 1 and a 120 px tall view,
     * showing slides up from 120 px below into place and hiding slides down to 120 px below, each
     * over 400 ms. Nothing happens when the view is already in the requested state.
     */
    protected void showView(final View v, final boolean isShow, final int showFrom){
        if (isShow) {
            if (v.getVisibility() != View.VISIBLE) {
                Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                0f,
                                Animation.RELATIVE_TO_SELF,
                                0f,
                                Animation.RELATIVE_TO_SELF,
                                showFrom,
                                Animation.RELATIVE_TO_SELF,
                                0f);
                anim.setDuration(400);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        // Made visible at the start so the slide can be seen; on hiding, the view
                        // turns INVISIBLE only when the animation ends, and it keeps its layout
                        // space.
                        v.setVisibility(View.VISIBLE);
                    }
                    public void onAnimationRepeat(Animation animation) {
                    }
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                
                v.startAnimation(anim);
            }
        } else {
            if (v.getVisibility() == View.VISIBLE) {
                Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                0f,
                                Animation.RELATIVE_TO_SELF,
                                0f,
                                Animation.RELATIVE_TO_SELF,
                                0f,
                                Animation.RELATIVE_TO_SELF,
                                showFrom);
                anim.setDuration(400);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }
                    public void onAnimationRepeat(Animation animation) {
                    }
                    public void onAnimationEnd(Animation animation) {
                        v.setVisibility(View.INVISIBLE);
                    }
                });
                
                v.startAnimation(anim);
            }
        }
    }

   
    
}
