/*
 * Abstract hooks the bookshelf calls on a scan request and when a scanned ISBN arrives; each app's
 * subclass supplies both.
 */
package com.gartetor;

import android.content.Context;

/**
 * What the bookshelf does when the user scans a code or a scanned ISBN comes back; each app
 * gives its own.
 */
public abstract class BookShelfActionCallBackInstance {

    public abstract void onScannerAction(Context context);

    public abstract void onCaptureISBNLoading(Context context, String captureIsbn);
}
