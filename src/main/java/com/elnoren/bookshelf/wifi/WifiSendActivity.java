/*
 * Shows WifiSendFragment in the layout's content container and plays a custom transition when the
 * screen closes.
 */
package com.elnoren.bookshelf.wifi;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.Res;

/**
 * 建立服务端
 */

public class WifiSendActivity extends DefaultFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getLayoutId(this, "wifi_send_activity"));
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().add(Res.getId(this, "content"), new WifiSendFragment(), "WIFI_SEND").commit();
	}

	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish() so this exit transition replaces the default one.
		overridePendingTransition(Res.getResourceId(this, "anim", "scale_in_left"), Res.getResourceId(this, "anim", "slide_out_right"));
	}
}
