/*
 * Each method returns a fresh list of name/value pairs, ready to be added to a request form.
 * Display values come from the current display metrics, OS and hardware values from Build, and the
 * network value from the active connection.
 */
package com.gartetor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Device facts as name/value pairs, for the statistics reports.
 */
public class DeviceUtil {

    public static List<NameValuePair> getDisplayParams(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("screenWidth", String.valueOf(dm.widthPixels)));
        params.add(new BasicNameValuePair("screenHeight", String.valueOf(dm.heightPixels)));
        // The density is the display scale factor as text, for example "2.0".
        params.add(new BasicNameValuePair("density", String.valueOf(dm.density)));
        return params;
    }

    public static List<NameValuePair> getOSParams(Context context) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("os", "android"));
        // Build.VERSION.RELEASE is the user-visible version string, and SDK_INT is the numeric API
        // level.
        params.add(new BasicNameValuePair("osVersion", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("sdk", String.valueOf(Build.VERSION.SDK_INT)));
        return params;
    }

    public static List<NameValuePair> getHardwareParams(Context context) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("manufacturer", Build.MANUFACTURER));
        params.add(new BasicNameValuePair("model", Build.MODEL));
        return params;
    }

    public static List<NameValuePair> getNetworkParams(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both lead to the "none" value.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // A connected network reports its type name, for example "WIFI" or "MOBILE"; a network
        // that exists but is not connected also reports "none".
        params.add(new BasicNameValuePair("network", info == null || !info.isConnected() ? "none" : info.getTypeName()));
        return params;
    }
}
