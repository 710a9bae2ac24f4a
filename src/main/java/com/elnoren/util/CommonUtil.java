/*
 * Formats IPv4 addresses and byte sizes, and queries the connectivity and Wi-Fi services; the
 * Wi-Fi lookups go through the application context.
 */
package com.elnoren.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.text.DecimalFormat;

/**
 * Network and size helpers of the book transfers (phone to phone, Wi-Fi send).
 */
public class CommonUtil {

	private static final DecimalFormat df = new DecimalFormat("#,##0.00");

	/** An IPv4 address as Android keeps it in an int (lowest byte first), dotted. */
	public static String getIpAdress(int ip) {
		// Each byte is masked after the shift, so the sign bits of a negative int don't leak in.
		// For example, 0x0101A8C0 gives 192.168.1.1.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	/** A size in bytes with its unit, e.g. 1536 gives "1.50K". */
	public static String bytesString(int bytes) {
		String[] units = { "B", "K", "M", "G" };
		float k = bytes;
		int i = 0;
		// Divides by 1024 until the value is under 1024 or the unit is G, so larger sizes stay in
		// G. The format adds grouping and two decimals: 1536 gives 1.50K, 500 gives 500.00B.
		while (k >= 1024 && i < units.length - 1) {
			k = k / 1024;
			i++;
		}
		return df.format(k) + units[i];
	}

	/** Whether the active network is a connected Wi-Fi. */
	public static boolean wifiAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** This device's address on the Wi-Fi. */
	public static String getLocalIp(Context context) {
		return getIpAdress(wifi(context).getConnectionInfo().getIpAddress());
	}

	/** The name (SSID) of the Wi-Fi, without quotes. */
	public static String getWifiName(Context context) {
		String ssid = wifi(context).getConnectionInfo().getSSID();
		// The SSID arrives wrapped in double quotes when it is UTF-8 text, so every quote is
		// stripped; a null SSID gives "".
		return ssid == null ? "" : ssid.replace("\"", "");
	}

	private static WifiManager wifi(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
}
