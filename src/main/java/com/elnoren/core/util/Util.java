/*
 * A short static alias for findViewById under a parent view; the result is not cast.
 */
package com.elnoren.core.util;

import android.view.View;

public class Util {

	/** The view with this id inside parent. */
	public static View v(View parent, int id) {
		return parent.findViewById(id);
	}
}
