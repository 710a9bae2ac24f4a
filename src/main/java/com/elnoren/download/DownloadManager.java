/*
 * Runs each download as a Task on a shared cached thread pool. The task, stopping and listener
 * maps are static, so every manager instance shares them. Stopping a task moves it from tasks to
 * stopping, and a new task for the same tag waits on the stopped one's latch before touching the
 * temp file, so two threads never write the same .tmp. All map changes happen under the
 * DownloadManager class lock.
 */
package com.elnoren.download;

import android.content.Context;

import com.elnoren.download.error.FileAlreadyExistException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files, one task per tag, each on its own thread. A task writes <path>.tmp and renames
 * it to path when done; a stopped task keeps its .tmp (a deleted one loses it), and the next task
 * for that path goes on from it (HTTP Range). Listeners are kept per tag, whether or not a task runs.
 */
public class DownloadManager {

	private static final Map<String, Task> tasks = new HashMap<String, Task>();
	/**
	 * Holds stopped tasks whose thread may still be running; a new task for the tag takes its
	 * entry as previous.
	 */
	private static final Map<String, Task> stopping = new HashMap<String, Task>();
	private static final DownloadListeners listeners = new DownloadListeners();
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private final Context context;

	public DownloadManager(Context context) {
		// The application context is kept because the Task threads outlive any caller and pass
		// this context to onTotalLength.
		this.context = context.getApplicationContext();
	}

	public void addTask(String tag, String url, String path, DownloadListener... listeners) {
		addTask(tag, url, path, null, null, listeners);
	}

	public void addTask(String tag, String url, String path, HttpClient httpClient, Header[] headers,
			DownloadListener... taskListeners) {
		Task task;
		synchronized (DownloadManager.class) {
			// Listeners are added even when the tag already has a running task, so a second caller
			// attaches to that download's later callbacks.
			if (taskListeners != null) {
				for (DownloadListener listener : taskListeners) {
					addListener(tag, listener);
				}
			}
			if (tasks.containsKey(tag)) {
				return;
			}
			task = new Task(tag, url, path, httpClient, headers);
			task.previous = stopping.remove(tag);
			tasks.put(tag, task);
		}
		// onPending is sent after the class lock is released, so listener code never runs while
		// that lock is held.
		for (DownloadListener listener : listeners.of(tag)) {
			listener.onPending(tag);
		}
		executor.execute(task);
	}

	public static synchronized boolean hasTask(String tag) {
		return tasks.containsKey(tag);
	}

	/** Stops the task; its partial file stays for a later resume. */
	public static void cancelTask(String tag) {
		stop(tag, false);
	}

	/** Stops the task and deletes its partial file. */
	public static void deleteTask(String tag) {
		stop(tag, true);
	}

	private static synchronized void stop(String tag, boolean delete) {
		Task task = tasks.remove(tag);
		if (task != null) {
			// This only sets the flag. The thread notices it between reads, aborts the request,
			// and sends onCancel itself. A tag with no running task is ignored.
			task.cancelled = true;
			stopping.put(tag, task);
			if (delete) {
				new File(task.path + ".tmp").delete();
			}
		}
	}

	public static synchronized void stopAllTask() {
		// The loop runs over a copy of the keys because cancelTask removes entries. The class lock
		// is reentrant, so the nested stop call does not block.
		for (String tag : new ArrayList<String>(tasks.keySet())) {
			cancelTask(tag);
		}
	}

	public static void addListener(String tag, DownloadListener listener) {
		listeners.add(tag, listener);
	}

	public static void removeListener(String tag, DownloadListener listener) {
		listeners.remove(tag, listener);
	}

	private class Task implements Runnable {
		final String tag, url, path;
		final HttpClient httpClient;
		final Header[] headers;
		/**
		 * Written by stop or after onTotalLength, and read by the task's thread between buffer
		 * reads, hence volatile.
		 */
		volatile boolean cancelled;
		Task previous;
		/**
		 * Counted down once in run's finally block, whatever the outcome, so a successor waiting
		 * on it always proceeds.
		 */
		final CountDownLatch finished = new CountDownLatch(1);

		Task(String tag, String url, String path, HttpClient httpClient, Header[] headers) {
			this.tag = tag;
			this.url = url;
			this.path = path;
			this.httpClient = httpClient;
			this.headers = headers;
		}

		@Override
		public void run() {
			File file = new File(path);
			File temp = new File(path + ".tmp");
			try {
				if (previous != null) {
					// Waits until the stopped predecessor has closed the temp file, then drops the
					// reference so that old task can be collected.
					previous.finished.await();
					previous = null;
				}
				// A finished file goes down the exception path, so listeners get onError with
				// FileAlreadyExistException and never onStart.
				if (file.exists()) {
					throw new FileAlreadyExistException(path);
				}
				for (DownloadListener listener : listeners.of(tag)) {
					listener.onStart(tag);
				}
				temp.getParentFile().mkdirs();
				// length() is 0 for a missing file, so a fresh download sends no Range header;
				// with 4096 bytes already on disk the header is "bytes=4096-".
				long exist = temp.length();
				HttpGet get = new HttpGet(url);
				if (headers != null) {
					get.setHeaders(headers);
				}
				if (exist > 0) {
					get.addHeader("Range", "bytes=" + exist + "-");
				}
				HttpResponse response = (httpClient != null ? httpClient : new DefaultHttpClient()).execute(get);
				int status = response.getStatusLine().getStatusCode();
				// A 200 reply means the server ignored Range and is sending the whole file, so
				// exist is reset and the temp file is overwritten instead of appended. Any status
				// other than 200 or 206 is an error.
				if (status == 200) {
					exist = 0;
				} else if (status != 206) {
					get.abort();
					throw new IOException("HTTP " + status + " " + url);
				}
				HttpEntity entity = response.getEntity();
				// A 206 body counts only the remaining bytes, so the bytes on disk are added: 4096
				// existing plus 6000 remaining gives 10096.
				long total = exist + entity.getContentLength();
				for (DownloadListener listener : listeners.of(tag)) {
					// Every listener is asked even after one has returned true, and any single
					// true stops the task before the body is read.
					if (listener.onTotalLength(tag, context, exist, total)) {
						cancelled = true;
					}
				}
				if (!cancelled) {
					InputStream in = entity.getContent();
					OutputStream out = new FileOutputStream(temp, exist > 0);
					long start = System.currentTimeMillis();
					long done = exist;
					try {
						byte[] buffer = new byte[8192];
						// cancelled is checked before each read, so a stop takes effect within one
						// 8 KB buffer.
						for (int n; !cancelled && (n = in.read(buffer)) > 0;) {
							out.write(buffer, 0, n);
							done += n;
							// Counts only bytes fetched in this run, in bytes per second; the max
							// avoids dividing by zero. For example, 16384 new bytes after 2000 ms
							// gives 8192.
							long speed = (done - exist) * 1000 / Math.max(1, System.currentTimeMillis() - start);
							for (DownloadListener listener : listeners.of(tag)) {
								listener.onProgress(tag, done, total, speed);
							}
						}
					} finally {
						out.close();
					}
				}
				if (cancelled) {
					get.abort();
				} else {
					// The file appears under its final path only after the whole body is written,
					// which the exists check above relies on.
					temp.renameTo(file);
					for (DownloadListener listener : listeners.of(tag)) {
						listener.onCompleted(tag);
					}
				}
			} catch (Exception e) {
				// Errors after a stop, such as the one thrown by an aborted request, are not
				// reported; those tasks get onCancel instead.
				if (!cancelled) {
					for (DownloadListener listener : listeners.of(tag)) {
						listener.onError(tag, e);
					}
				}
			} finally {
				synchronized (DownloadManager.class) {
					// Each entry is removed only if it still points to this task, because a newer
					// task may already be registered under the tag.
					if (tasks.get(tag) == this) {
						tasks.remove(tag);
					}
					if (stopping.get(tag) == this) {
						stopping.remove(tag);
					}
				}
				finished.countDown();
			}
			// This runs after the latch is released, so a successor may already be downloading
			// when onCancel arrives.
			if (cancelled) {
				for (DownloadListener listener : listeners.of(tag)) {
					listener.onCancel(tag);
				}
			}
		}
	}
}
