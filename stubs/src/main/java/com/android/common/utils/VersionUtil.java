// Stand-in for the com.android.common helper library (not served by any registry): the app's version.
package com.android.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    /** The versionName of the app's package, "" when unknown. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
