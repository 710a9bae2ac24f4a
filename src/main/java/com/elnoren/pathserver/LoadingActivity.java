/*
 * Shows a waiting layout; once a subclass calls loading(), process runs on a new thread, and its
 * result code and filled intent become the activity's result on the UI thread.
 */
package com.elnoren.pathserver;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.core.Res;

import roboguice.activity.RoboActivity;

/**
 * A waiting screen (progress and tvLoading) that runs process() off the main thread, then finishes
 * with process()'s result code and the response intent it filled.
 */
public abstract class LoadingActivity extends RoboActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getLayoutId(this, "wait_circle_bar_with_text_match_parent"));
	}

	protected abstract int process(Intent response);

	protected void loading() {
		new Thread() {
			@Override
			public void run() {
				final Intent response = new Intent();
				final int result = process(response);
				runOnUiThread(new Runnable() {
					public void run() {
						// The result is set before finish so that it is the one delivered to the
						// caller.
						setResult(result, response);
						finish();
					}
				});
			}
		}.start();
	}
}
