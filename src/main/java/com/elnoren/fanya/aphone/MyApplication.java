package com.elnoren.fanya.aphone;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.android.common.utils.LogUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * Application subclass that on each start sets the log level, sets up the shared ImageLoader and
 * deletes WebView databases and cache folders.
 */
public class MyApplication extends Application {

	public static final String TAG = "MyApplication";
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	
	public void onCreate() {
		LogUtils.d("onCreate");
		super.onCreate();
		LogUtils.LOG_LEVEL = 7;
		initImageLoader(getApplicationContext());
		// The cache is cleared on every start, so WebView content is reloaded after each launch.
		clearWebCache();
	}

	public static void initImageLoader(Context context) {
		try {
			ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
					context);
			// NORM_PRIORITY is 5, so loader threads run at priority 3, below normal work.
			config.threadPriority(Thread.NORM_PRIORITY - 2);
			config.denyCacheImageMultipleSizesInMemory();
			config.discCacheFileNameGenerator(new Md5FileNameGenerator());
			// With LIFO, the newest request is loaded first, so images just scrolled into view are
			// served before older ones.
			config.tasksProcessingOrder(QueueProcessingType.LIFO);
			// The disk cache limit is 10 * 1024 * 1024 = 10,485,760 bytes.
			config.discCacheSize(10 * 1024 * 1024);

			ImageLoaderConfiguration imageloaderconfig = config.build();
			ImageLoader.getInstance().init(imageloaderconfig);
		} catch (Exception e) {
			// A setup failure is logged and not thrown, so the app still starts without a
			// configured loader.
			LogUtils.e(e.toString(), e);
		}
	}
	public void clearWebCache() {
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
		// Two folders are cleared: "webcache" under the files directory and "webviewCache" under
		// the cache directory.
		File cacheDir = new File(getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME);
		File webviewCacheDir = new File(getCacheDir().getAbsolutePath()
				+ "/webviewCache");
		Log.e(TAG, "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());
		// 删除webView缓存目录
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}
		// 删除webView缓存目录
		if (cacheDir.exists()) {
			deleteFile(cacheDir);
		}
	}
	/**
	 * Deletes depth first: children go before their directory, since File.delete fails on a
	 * directory that is not empty. A path that does not exist is only logged.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				// listFiles() returns null when the directory cannot be read
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						deleteFile(files[i]);
					}
				}
			}
			// The directory itself is only deleted after its children, and this line also deletes
			// it when listing returned null.
			file.delete();
		} else {
			Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
		}
	}
}
