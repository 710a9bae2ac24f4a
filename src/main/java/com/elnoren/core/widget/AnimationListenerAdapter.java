/*
 * Empty versions of the three AnimationListener callbacks, so an anonymous subclass can override
 * onAnimationEnd alone and inherit the rest.
 */
package com.elnoren.core.widget;

import android.view.animation.Animation;

/**
 * An AnimationListener whose methods do nothing; subclasses override the ones they need.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
