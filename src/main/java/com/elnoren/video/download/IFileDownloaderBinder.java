/*
 * The control interface of FileDownloadService; it declares no methods. Stub extends Binder, so a
 * service can return it from onBind for callers in the same process.
 */
package com.elnoren.video.download;

import android.os.Binder;

/**
 * The control interface of FileDownloadService; its binder is used in this process only.
 */
public interface IFileDownloaderBinder {

    abstract class Stub extends Binder implements IFileDownloaderBinder {
    }
}
