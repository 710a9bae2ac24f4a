/*
 * A BackButton variant with a black back arrow on its left, five pixels of padding and dark grey
 * text.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.fanya.aphone.R;

public class BackButtonBlack extends BackButton {
	public BackButtonBlack(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_black, 0, 0, 0);
		setCompoundDrawablePadding(5);
		setTextColor(0xff333333);
	}

}
