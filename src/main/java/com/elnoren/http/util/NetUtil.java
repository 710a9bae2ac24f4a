/*
 * Tells whether the device's active network connection is a cellular one, using the platform's
 * ConnectivityManager.
 */
package com.elnoren.http.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	/** Whether the active network is a mobile (cellular) one. */
	public static boolean isMobileNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, info is null and the answer is false.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
