/*
 * Android Service that owns one DownloadManager, created in onCreate, and accepts work in two
 * ways. Start intents carrying ACTION_DOWNLOAD and an int "type" extra add, cancel or delete a
 * task named by the "id" extra. Bound clients get a DownloadBinder that forwards to the same
 * manager. Adding goes through the instance created here, while cancel, delete, lookup and
 * listener calls use static DownloadManager methods keyed by tag.
 */
package com.elnoren.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.util.MyIntents;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

public class DownloadService extends Service {
	private DownloadManager downloadManager;
	private DownloadBinder binder;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Both fields stay null until onCreate runs, and onBind returns whatever binder holds.
		downloadManager = new DownloadManager(this);
		binder=new DownloadBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals(MyIntents.ACTION_DOWNLOAD)) {
				// A missing "type" extra gives -1, which reaches the default case and does
				// nothing.
				int type = intent.getIntExtra("type", -1);
				String id = intent.getStringExtra("id");
				switch (type) {
				case 6: // add
					String url = intent.getStringExtra("url");
					String path = intent.getStringExtra("path");
					// A null or empty id skips the add, and url and path are passed on unchecked.
					if (!TextUtils.isEmpty(id)) {
						// Adding through an intent only happens when hasTask reports no task for
						// the id, so repeating the same start intent does not add it twice.
						if (!DownloadManager.hasTask(id)) {
							downloadManager.addTask(id, url, path, null);
						}
					}
					break;
				case 3: // stop
					if (!TextUtils.isEmpty(id)) {
						DownloadManager.cancelTask(id);
					}
					break;
				case 4: // delete
					if (!TextUtils.isEmpty(id)) {
						DownloadManager.deleteTask(id);
					}
					break;
				default:
					break;
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Running tasks are stopped before the service itself is torn down.
		DownloadManager.stopAllTask();
		super.onDestroy();
	}
	
	public class DownloadBinder extends Binder{
		/**
		 * The three addTask overloads differ only in which of httpClient and headers is given; the
		 * other is passed as null. Unlike the intent path, they do not check hasTask first.
		 */
		public void addTask(String tag, String url, String path,
				HttpClient httpClient, DownloadListener... listeners) {
			downloadManager.addTask(tag, url, path, httpClient, null, listeners);
		}
		
		public void addTask(String tag, String url, String path,
				Header[] headers, DownloadListener... listeners) {
			downloadManager.addTask(tag, url, path, null, headers, listeners);
		}
		
		public void addTask(String tag, String url, String path,
				DownloadListener... listeners) {
			downloadManager.addTask(tag, url, path, null, null, listeners);
		}
		
		public void cancelTask(String tag){
			DownloadManager.cancelTask(tag);
		}
		
		public void deleteTask(String tag) {
			DownloadManager.deleteTask(tag);
		}
		
		public boolean isRunningTask(String tag) {
			return DownloadManager.hasTask(tag);
		}
		
		public void removeListener(String tag,DownloadListener listener){
			DownloadManager.removeListener(tag, listener);
		}
		
		public void addListener(String tag,DownloadListener listener){
			DownloadManager.addListener(tag, listener);
		}
	}
}
