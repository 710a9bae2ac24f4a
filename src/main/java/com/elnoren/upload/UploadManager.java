/*
 * Runs uploads on a shared cached thread pool, with one Task per upid in the static tasks map, so
 * all instances share the same tasks and listeners. addTask registers listeners, refuses a second
 * task for a running upid, fires onPending and hands the task to the pool. The task streams the
 * file and reports progress, then sends onCompleted, onError or onCancel and removes itself from
 * the map. Cancelling removes the map entry and sets a flag that the copy loop checks between
 * buffers.
 */
package com.elnoren.upload;

import android.content.Context;

import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadListeners;
import com.elnoren.upload.entity.UploadFileInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads files, one task per upid, each on its own thread: the file at localPath is POSTed as the
 * request body to uploadUrl. Listeners are kept per upid and told as a download's would be.
 */
public class UploadManager {

	/**
	 * Guarded by the UploadManager class lock, which the static synchronized methods also hold.
	 */
	private static final Map<String, Task> tasks = new HashMap<String, Task>();
	private static final DownloadListeners listeners = new DownloadListeners();
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private final Context context;

	public UploadManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public void addTask(UploadFileInfo info, DownloadListener... taskListeners) {
		Task task;
		synchronized (UploadManager.class) {
			// Listeners are added even when the upid is already running, so a second caller still
			// gets that task's events; only the task itself isn't duplicated.
			if (taskListeners != null) {
				for (DownloadListener listener : taskListeners) {
					addListener(info.getUpid(), listener);
				}
			}
			if (tasks.containsKey(info.getUpid())) {
				return;
			}
			task = new Task(info);
			tasks.put(info.getUpid(), task);
		}
		// onPending and execute happen outside the lock, so listeners run without holding it.
		for (DownloadListener listener : listeners.of(info.getUpid())) {
			listener.onPending(info.getUpid());
		}
		executor.execute(task);
	}

	public static synchronized boolean hasTask(String taskId) {
		return tasks.containsKey(taskId);
	}

	public static synchronized void cancelTask(String taskId) {
		// Removing the entry first lets a new addTask for the same upid start a fresh task while
		// the old one winds down; the old task's finally leaves the new entry alone.
		Task task = tasks.remove(taskId);
		if (task != null) {
			task.cancelled = true;
		}
	}

	public static void deleteTask(String taskId) {
		cancelTask(taskId);
	}

	public static synchronized void stopAllTask() {
		// Keys are copied first because cancelTask removes entries from the map. The class lock is
		// re-entrant, so the nested synchronized call is allowed.
		for (String taskId : new ArrayList<String>(tasks.keySet())) {
			cancelTask(taskId);
		}
	}

	public static void addListener(String taskId, DownloadListener listener) {
		listeners.add(taskId, listener);
	}

	public static void removeListener(String taskId, DownloadListener listener) {
		listeners.remove(taskId, listener);
	}

	private class Task implements Runnable {
		final UploadFileInfo info;
		volatile boolean cancelled;

		Task(UploadFileInfo info) {
			this.info = info;
		}

		@Override
		public void run() {
			String id = info.getUpid();
			try {
				for (DownloadListener listener : listeners.of(id)) {
					listener.onStart(id);
				}
				java.io.File file = new java.io.File(info.getLocalPath());
				long total = file.length();
				for (DownloadListener listener : listeners.of(id)) {
					// Any listener answering true cancels the upload before a byte is sent; the
					// loop then writes nothing and the task ends with onCancel.
					if (listener.onTotalLength(id, context, 0, total)) {
						cancelled = true;
					}
				}
				HttpURLConnection conn = (HttpURLConnection) new URL(info.getUploadUrl()).openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				// Fixed-length streaming sends the body without buffering it all in memory, and it
				// needs the file length before the first write.
				conn.setFixedLengthStreamingMode(total);
				long start = System.currentTimeMillis();
				long sent = 0;
				InputStream in = new FileInputStream(file);
				try {
					OutputStream out = conn.getOutputStream();
					byte[] buffer = new byte[8192];
					// The cancel flag is checked before each read, so a cancel takes effect within
					// one 8192-byte buffer.
					for (int n; !cancelled && (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						sent += n;
						// Speed is bytes per second since the start, with elapsed time at least 1
						// ms so the division never has a zero divisor. For example, 81920 bytes
						// after 200 ms gives 409600.
						long speed = sent * 1000 / Math.max(1, System.currentTimeMillis() - start);
						for (DownloadListener listener : listeners.of(id)) {
							listener.onProgress(id, sent, total, speed);
						}
					}
					// The output is closed only when the upload is complete; a cancelled upload
					// goes to disconnect instead, and the server's status is never read.
					if (!cancelled) {
						out.close();
					}
				} finally {
					in.close();
				}
				if (cancelled) {
					conn.disconnect();
				} else {
					int status = conn.getResponseCode();
					conn.disconnect();
					// Only a 200 answer counts as done; any other status reaches onError through
					// the catch below.
					if (status != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + status + " " + info.getUploadUrl());
					}
					info.setUploadedLength((int) sent);
					info.setCompleted(UploadFileInfo.STATUS_FINISHED);
					for (DownloadListener listener : listeners.of(id)) {
						listener.onCompleted(id);
					}
				}
			} catch (Exception e) {
				// A failure after a cancel is not reported as an error; onCancel below covers it
				// instead.
				if (!cancelled) {
					for (DownloadListener listener : listeners.of(id)) {
						listener.onError(id, e);
					}
				}
			} finally {
				synchronized (UploadManager.class) {
					// The entry is removed only if it is still this task, since a cancel may have
					// let a newer task take the upid.
					if (tasks.get(id) == this) {
						tasks.remove(id);
					}
				}
			}
			// onCancel fires after the map entry is gone, so a listener can start a new task for
			// the same upid from it.
			if (cancelled) {
				for (DownloadListener listener : listeners.of(id)) {
					listener.onCancel(id);
				}
			}
		}
	}
}
