/*
 * Asks the package manager which activities resolve an intent; an empty result means none does.
 */
package com.elnoren.share.util;

import android.content.Context;
import android.content.Intent;

public class ShareUtil {

	/** Whether some app on the phone handles the intent. */
	public static boolean isExistIntent(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
