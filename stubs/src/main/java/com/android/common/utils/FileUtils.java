// Stand-in for the com.android.common helper library (not served by any registry): where documents are kept and how they are opened.
package com.android.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtils {

    /** True when an installed app views files of this type (a file extension such as "pdf"). */
    public static boolean canOpenFileType(Context context, String type) {
        return !context.getPackageManager().queryIntentActivities(viewIntent(type, new File("x." + type)), 0).isEmpty();
    }

    /** The place of a document: objectid.type in the Downloads folder. */
    public static File getFile(String objectid, String type) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), objectid + "." + type);
    }

    public static void openFile(Context context, String type, File file) {
        context.startActivity(viewIntent(type, file));
    }

    private static Intent viewIntent(String type, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(type));
        return intent;
    }
}
