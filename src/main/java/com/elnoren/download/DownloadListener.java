/*
 * Callback contract for a transfer task, with every call keyed by the task's id. In
 * DownloadManager the order is pending, start, total length, repeated progress, then one of
 * completed, error or cancel.
 */
package com.elnoren.download;

import android.content.Context;

/**
 * What a download (or upload) task reports about the task named by its id. Called on the task's
 * thread.
 */
public interface DownloadListener {

	void onPending(String id);

	void onStart(String id);

	/**
	 * The length is known: existBytes are already on disk of totalBytes. Returning true stops the
	 * task.
	 */
	boolean onTotalLength(String id, Context context, long existBytes, long totalBytes);

	void onProgress(String id, long bytes, long totalBytes, long speed);

	void onCompleted(String id);

	void onError(String id, Throwable error);

	void onCancel(String id);
}
