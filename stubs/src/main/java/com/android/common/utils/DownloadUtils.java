// Stand-in for the com.android.common helper library (not served by any registry): document downloads through the system DownloadManager.
package com.android.common.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Takes the app's download beans (public fields downloadUrl, docName, filePath and downloadId),
 * read by name since this library doesn't know the app's class. lastDownloadId is the download
 * being tracked, -1 when none.
 */
public class DownloadUtils {
    public static long lastDownloadId = -1;
    private static final Map<Long, Object> DOWNLOADS = new HashMap<Long, Object>();

    /** Queues bean.downloadUrl to bean.filePath, titled bean.docName, and tracks it. */
    public static void addDownload(Context context, Object bean) {
        Class<?> c = bean.getClass();
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse((String) c.getField("downloadUrl").get(bean)));
            request.setTitle((String) c.getField("docName").get(bean));
            request.setDestinationUri(Uri.fromFile((File) c.getField("filePath").get(bean)));
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            long id = manager.enqueue(request);
            c.getField("downloadId").setLong(bean, id);
            DOWNLOADS.put(id, bean);
            lastDownloadId = id;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The bean of a finished download, no longer tracked. */
    @SuppressWarnings("unchecked")
    public static <T> T downloadOver(long downloadId) {
        if (lastDownloadId == downloadId) {
            lastDownloadId = -1;
        }
        return (T) DOWNLOADS.remove(downloadId);
    }
}
