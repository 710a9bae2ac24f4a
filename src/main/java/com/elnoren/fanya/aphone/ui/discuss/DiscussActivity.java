/*
 * Shows the discussion-area screen by inflating its layout on creation; it keeps no state and has
 * no other logic.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.os.Bundle;

import com.android.common.BaseActivity;
import com.elnoren.fanya.aphone.R;

/**
 *  讨论区 
 */
public class DiscussActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss_activity);
	}
}
