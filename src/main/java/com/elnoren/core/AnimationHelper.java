/*
 * Maps an animation-type constant to a pair of enter/exit animation resource ids: one pair for
 * opening a screen and a mirrored pair for leaving it.
 */
package com.elnoren.core;

public class AnimationHelper {

	public static final String ANIM_TYPE = "animType";

	public static final int SLIDE_LEFT_RIGHT = 1;

	public static final int SCALE_SLIDE_RIGHT = 2;

	public static final int HOLD_SLIDE_BOTTOM = 3;

	static public class AnimPair {
		public int enter;
		public int exit;

		public AnimPair(int enter, int exit) {
			this.enter = enter;
			this.exit = exit;
		}
	}

	/**
	 * Any type other than the three constants returns null. For example, SLIDE_LEFT_RIGHT gives
	 * slide_in_right entering and slide_out_left leaving.
	 */
	public static AnimPair obtainEnterAnim(int animType) {
		if (SLIDE_LEFT_RIGHT == animType) {
			return new AnimPair(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (SCALE_SLIDE_RIGHT == animType) {
			return new AnimPair(R.anim.slide_in_right, R.anim.scale_out_left);
		} else if (HOLD_SLIDE_BOTTOM == animType) {
			return new AnimPair(R.anim.slide_in_bottom, R.anim.hold);
		}

		return null;
	}

	/**
	 * Reverses the matching obtainEnterAnim pair, so type 3 gives hold entering and
	 * slide_out_bottom leaving.
	 */
	public static AnimPair obtainExitAnim(int animType) {
		if (SLIDE_LEFT_RIGHT == animType) {
			return new AnimPair(R.anim.slide_in_left, R.anim.slide_out_right);
		} else if (SCALE_SLIDE_RIGHT == animType) {
			return new AnimPair(R.anim.scale_in_left, R.anim.slide_out_right);
		} else if (HOLD_SLIDE_BOTTOM == animType) {
			return new AnimPair(R.anim.hold, R.anim.slide_out_bottom);
		}

		return null;
	}

}
