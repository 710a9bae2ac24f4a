/*
 * Shows a single content view centred in a full-screen translucent window that this view adds
 * itself to, and hides it when a touch ends outside that content. show adds the window, then posts
 * the show animation, which grows and moves the content out from an anchor view's screen bounds.
 * hide shrinks and fades the content, and removes the window when the animation ends. Bit
 * FLAG_RUNNING_ANIM in mFlags blocks new show or hide calls while it is set. setContentView must
 * come before show, because both animations use childView.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.elnoren.core.Res;

/**
 * 蒙板视图，以窗口形式弹出内容视图，点击内容区域以外时隐藏
 */
public class MaskView extends FrameLayout {
	/**
	 * The bit in mFlags that marks a running animation. It is cleared with & -2, which is ~1.
	 */
	private static final int FLAG_RUNNING_ANIM = 1;
	/**
	 * This view's own measured size, saved in onMeasure and used by onLayout to centre the child.
	 */
	int mHeight;
	int mWidth;
	/**
	 * The child's measured size, with the height clamped to the allowed percent of this view's
	 * height.
	 */
	int mChildWidth;
	int mChildHeight;
	View childView;
	int mFlags;
	private LayoutInflater layoutInflater;
	/**
	 * Reused on every touch event to hold the child's hit rectangle.
	 */
	private final Rect childRect = new Rect();
	/**
	 * Fractions of this view's size given to the content. Changes apply from the next measure.
	 */
	float heightPercent;
	float widthPercent;
	boolean frame;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;

	public MaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				Res.getResourceDeclareStyleableIntArray(context, "MaskView"), defStyle, 0);
		heightPercent = a.getFloat(
				Res.getResourceDeclareStyleableInt(context, "MaskView_heightPercentToParent"), 1f);
		widthPercent = a.getFloat(
				Res.getResourceDeclareStyleableInt(context, "MaskView_widthPercentToParent"), 1f);
		frame = a.getBoolean(
				Res.getResourceDeclareStyleableInt(context, "MaskView_frame"), true);
		a.recycle();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		layoutInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Starting GONE is what lets the first show call pass its visibility check.
		setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The services are fetched again and the view hidden again after inflation, the same as in
		// the constructor.
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		layoutInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		setVisibility(View.GONE);
	}

	public MaskView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaskView(Context context) {
		this(context, null, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Centres the child. For example, a width of 1000 and a child width of 800 gives a left
		// edge of 100.
		int childLeft = (mWidth - mChildWidth) / 2;
		int childTop = (mHeight - mChildHeight) / 2;
		if (childView != null && childView.getVisibility() != View.GONE) {
			childView.layout(childLeft, childTop, mChildWidth + childLeft, mChildHeight + childTop);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
		int width = (int) (mWidth * widthPercent);
		int height = (int) (mHeight * heightPercent);
		if (childView != null && childView.getVisibility() != View.GONE) {
			// The width is exact and the height is at most the percent. With 1080 × 0.8 the child
			// is exactly 864 wide.
			childView.measure(MeasureSpec.EXACTLY | width, MeasureSpec.AT_MOST | height);
			mChildWidth = childView.getMeasuredWidth();
			mChildHeight = childView.getMeasuredHeight();
			// The height is clamped again in case the child measured taller than the AT_MOST
			// limit.
			mChildHeight = mChildHeight > height ? height : mChildHeight;
		}
		// The view always takes the full size from the specs, whatever their modes.
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
	}

	public void show(View animTarget) {
		show(animTarget, null, 0);
	}

	public void show(View animTarget, long delay) {
		show(animTarget, null, delay);
	}

	public void show(View animTarget, AnimationEventListener listener) {
		show(animTarget, listener, 0);
	}

	public void show(final View animTarget, final AnimationEventListener listener, final long delay) {
		// Does nothing if the view is already visible or an animation is running.
		if (getVisibility() != VISIBLE && (mFlags & FLAG_RUNNING_ANIM) == 0) {
			// The window params are built on the first show and reused after that. enableFocus
			// depends on them existing.
			if (windowParams == null) {
				windowParams = new WindowManager.LayoutParams();
				windowParams.gravity = Gravity.CENTER;
				windowParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
				windowParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
				windowParams.flags = windowParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				windowParams.windowAnimations = 0;
				windowParams.format = PixelFormat.TRANSLUCENT;
				windowParams.alpha = 1;
			}
			setVisibility(View.VISIBLE);
			windowManager.addView(this, windowParams);
			// Posted so that the child has been measured and placed in the new window before its
			// size and screen position are read.
			post(new Runnable() {
				@Override
				public void run() {
					applyShowAnimation(animTarget, listener, delay);
				}
			});
		}
	}

	void applyShowAnimation(View animTarget, final AnimationEventListener listener,
			final long delay) {
		AnimationSet animationSet = new AnimationSet(true);
		long currentTime = SystemClock.currentThreadTimeMillis();
		int animTargetWidth = animTarget.getWidth();
		int animTargetHeight = animTarget.getHeight();
		int childWidth = childView.getMeasuredWidth();
		int childHeight = childView.getMeasuredHeight();
		int[] animTargetLocation = new int[2];
		int[] childLocation = new int[2];
		animTarget.getLocationOnScreen(animTargetLocation);
		childView.getLocationOnScreen(childLocation);
		// Starts at the anchor's size relative to the child. For example, a 100px anchor over a
		// 500px child scales from 0.2 to 1. There is no pivot, so it scales from the child's
		// top-left corner.
		ScaleAnimation scaleAnimation = new ScaleAnimation((float) animTargetWidth / childWidth, 1,
				(float) animTargetHeight / childHeight, 1);
		animationSet.addAnimation(scaleAnimation);
		// Starts offset by the screen-position difference between the anchor and the child, then
		// ends at the child's own place.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE,
				animTargetLocation[0] - childLocation[0], TranslateAnimation.RELATIVE_TO_SELF, 0,
				Animation.ABSOLUTE, animTargetLocation[1] - childLocation[1],
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		animationSet.addAnimation(translateAnimation);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setStartTime(currentTime);
		// delay holds the start back without changing the 300 ms run time.
		animationSet.setStartOffset(delay);
		animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animationSet.setDuration(300);
		animationSet.setAnimationListener(new AnimationListenerAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Here onShowAnimationEnd is called when the animation starts.
				if (listener != null) {
					listener.onShowAnimationEnd(MaskView.this);
				}
				// The running bit is cleared as soon as the show animation starts, so hide is
				// possible while the show animation is still playing.
				mFlags = mFlags & -2;
			}
		});
		mFlags |= FLAG_RUNNING_ANIM;
		// Clears any earlier animation on the child before the new one starts.
		childView.clearAnimation();
		childView.startAnimation(animationSet);
	}

	void applyHideAnimation(final AnimationEventListener listener) {
		AnimationSet animationSet = new AnimationSet(true);
		long currentTime = SystemClock.currentThreadTimeMillis();
		// Shrinks to 1% around the child's centre while fading to 20% opacity.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.01f, 1, 0.01f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animationSet.addAnimation(scaleAnimation);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.2f);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setStartTime(currentTime);
		animationSet.setInterpolator(new LinearInterpolator());
		animationSet.setDuration(300);
		animationSet.setAnimationListener(new AnimationListenerAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.GONE);
				windowManager.removeView(MaskView.this);
				if (listener != null) {
					listener.onHideAnimationEnd(MaskView.this);
				}
				mFlags = mFlags & -2;
			}
		});
		mFlags |= FLAG_RUNNING_ANIM;
		childView.startAnimation(animationSet);
	}

	/**
	 * Set the content from a layout resource. The resource will be
	 * inflated and used as the content view.
	 *
	 * @param layoutResID Resource ID to be inflated.
	 */
	public View setContentView(int layoutResID) {
		// Inflating with a null root gives the view no parent params, so the default MATCH_PARENT
		// params are used unless the view sets its own.
		View v = layoutInflater.inflate(layoutResID, null);
		setContentView(v);
		return v;
	}

	public void setContentViewInLayout(View view) {
		// All existing children are removed first, so there is only ever one content child.
		removeAllViewsInLayout();
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		}
		// childView changes only if the add succeeds.
		if (addViewInLayout(view, 0, lp)) {
			childView = view;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (childView != null) {
			childView.getHitRect(childRect);
			// The hit rect is in this view's coordinates, the same as the event's. Any touch
			// outside it is consumed, and only ACTION_UP hides the view.
			if (!childRect.contains((int) event.getX(), (int) event.getY())) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					hide();
				}
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Set the content to an explicit view. It can itself be a complex
	 * view hierarchy.
	 *
	 * @param view The desired content to display.
	 */
	public void setContentView(View view) {
		setContentViewInLayout(view);
		// Requests a new measure and layout so that the new child gets sized and centred.
		requestLayout();
		invalidate();
	}

	public void setHeightPercent(float heightPercent) {
		this.heightPercent = heightPercent;
	}

	public void setWidthPercent(float widthPercent) {
		this.widthPercent = widthPercent;
	}

	public void hide(AnimationEventListener listener) {
		// Does nothing if the view is already hidden or an animation is running.
		if (getVisibility() != View.GONE && (mFlags & FLAG_RUNNING_ANIM) == 0) {
			applyHideAnimation(listener);
			invalidate();
		}
	}

	public void hide() {
		hide(null);
	}

	/**
	 * windowParams exists only after the first show, and updateViewLayout needs this view to be in
	 * the window. The window is updated only when the flag actually changes.
	 */
	public void enableFocus(boolean value) {
		if (value) {
			if ((windowParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
				windowParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				windowManager.updateViewLayout(this, windowParams);
			}
		} else {
			if ((windowParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				windowManager.updateViewLayout(this, windowParams);
			}
		}
	}
	
	/**
	 * Callbacks for the end of the show and hide animations, each given the MaskView.
	 */
	public interface AnimationEventListener {
		void onShowAnimationEnd(MaskView maskView);
		void onHideAnimationEnd(MaskView maskView);
	}
}
