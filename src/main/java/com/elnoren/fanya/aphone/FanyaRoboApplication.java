/*
 * Application subclass that fills shared static configuration before the screens use it. The
 * static block runs when the class loads and sets the package name, the provider package and the
 * home folder on external storage. initGlobalVariables then builds folders, action strings,
 * content URIs and feature flags from those values, so it depends on the static block having run
 * first. onCreate runs the base setup, then gives HttpUtils this context and installs the crash
 * handler. initBookShelf attaches this app's scanner callbacks to the bookshelf singleton.
 */
package com.elnoren.fanya.aphone;

import android.net.Uri;
import android.os.Environment;

import com.android.common.utils.CrashHandler;
import com.android.common.utils.HttpUtils;
import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.core.util.AppGlobalConfig;
import com.elnoren.share.Constants;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.StatWrapper;
import com.elnoren.video.util.VideoModuleConfig;
import com.gartetor.ApplicationConfig;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.push.PushConfig;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.util.ProductConfig;

import java.io.File;

public class FanyaRoboApplication extends GarteTorRoboApplication {

	private static final String TAG = FanyaRoboApplication.class
			.getSimpleName();

	static {
		ConstantModule.packageName = "com.elnoren.fanya.aphone";
		ConstantModule.provider_package_name = "com.elnoren.fanya.aphone.dao";
		
		// The folder is only named here and is not created; every derived path follows from it.
		ConstantModule.homeFolder = new File(Environment
				.getExternalStorageDirectory(), "elnoren/fanya");
	}

	public void onCreate() {
		super.onCreate();

		// HttpUtils keeps a static reference to the application context.
		HttpUtils.context = FanyaRoboApplication.this;

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	@Override
	protected void initGlobalVariables() {
		// Derived paths. For example, with homeFolder at /sdcard/elnoren/fanya, USER_ROOT_DIR is
		// "/sdcard/elnoren/fanya/Users/" with a trailing slash, and videoFolderPath is
		// "/sdcard/elnoren/fanya/video" without one.
		ConstantModule.USER_ROOT_DIR = new StringBuilder(ConstantModule.homeFolder.getAbsolutePath()).append("/Users/").toString();
		VideoModuleConfig.videoFolderPath = new StringBuilder(ConstantModule.homeFolder.getAbsolutePath()).append("/video").toString();
		
		// USER_AGENT and SS_VER are separate fixed strings and are not built from packageName.
		ConstantModule.USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.6";

		ConstantModule.SS_VER = "android2.2_SSREADER/4.0.0.0001";

		// 下载失败时不自动重新下载
		ConstantModule.isAutoRetryDownload = false;
		ConstantModule.oneUserDb = true;

		ConstantModule.isLibrary = true;
		ConstantModule.isReisterShuCangShow = false;
				
		//微信分享
		Constants.APP_ID_WEIXIN = "YOUR_WEIXIN_APP_ID";
		
		// Action strings are packageName plus a suffix, e.g.
		// "com.elnoren.fanya.aphone.reader.ReaderEx". Changing packageName changes all of them.
		ConstantModule.ReaderExAction = new StringBuilder(ConstantModule.packageName).append(".reader.ReaderEx").toString();
		ConstantModule.PathRequestActivityAction = new StringBuilder(ConstantModule.packageName).append(".pathserver.PathRequestActivity").toString();
		ConstantModule.BookShelfAction = new StringBuilder(ConstantModule.packageName).append(".bookshelf.BookShelf").toString();
		ConstantModule.HttpServerAction = new StringBuilder(ConstantModule.packageName).append(".HttpAsyncService").toString();
		
		ConstantModule.BookDownloadManagerAction = new StringBuilder(ConstantModule.packageName).append(".SsreaderBookDownloadManager").toString();
		
		ConstantModule.BookUploadManagerAction = new StringBuilder(ConstantModule.packageName).append(".SsreaderBookUploadManager").toString();
		
		// HostActivityAction reuses the same string as BookShelfAction, so both name the bookshelf
		// action.
		ConstantModule.HostActivityAction = ConstantModule.BookShelfAction;
		
		ConstantModule.RSSDownloadServiceAction = new StringBuilder(ConstantModule.packageName).append(".logic.RssDownloadService").toString();
		
		ConstantModule.BooksProviderModel_ALL_BOOKS_URI = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/books");
		ConstantModule.BooksProviderModel_BOOK_BY_ID_URI = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/book/");
		ConstantModule.BooksProviderModel_BOOK_BY_PATH_URI = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/bookpath");
		ConstantModule.BooksProviderModel_BOOK_BY_MD5_URI = Uri.parse("content://"
				+ ConstantModule.provider_package_name + "/bookmd5");
		// The "simple" shelf URIs sit under "/shelf/simple/", next to the plain ones under
		// "/shelf/", e.g. ".../shelf/simple/books" and ".../shelf/books".
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S = Uri
				.parse("content://" + ConstantModule.provider_package_name
						+ "/shelf/simple/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S = Uri
				.parse("content://" + ConstantModule.provider_package_name
						+ "/shelf/simple/book/");

		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI = Uri
				.parse("content://" + ConstantModule.provider_package_name
						+ "/shelf/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI = Uri
				.parse("content://" + ConstantModule.provider_package_name
						+ "/shelf/book/");
		
		ProductConfig.productId = 27;
		ProductConfig.clientType = "androidphone";
		
		PushConfig.OPEN_PUSH = false;
		
		// Two classes share the name StatWrapper. The com.gartetor one is given as proxy to the
		// imported one.
		StatWrapper.proxy = com.gartetor.util.StatWrapper.class;
		
		// Start and stop action names follow the same rule: packageName plus a suffix, e.g.
		// "com.elnoren.fanya.aphone.startactivity".
		AppGlobalConfig.STARTACTIVITY = new StringBuilder(ConstantModule.packageName).append(".startactivity").toString();
		AppGlobalConfig.STOPACTIVITY = new StringBuilder(ConstantModule.packageName).append(".stopactivity").toString();
		
		// These flags switch shared screens on or off for this app: version update, home button
		// and news navigation are off, and About is on.
		ApplicationConfig.isUpdateVersion = false;
		
		ApplicationConfig.isVisibleHomeButton = false;
		
		ApplicationConfig.isVisibleAbout = true;
		
		ScholarshipConfig.isAddResourceToFavorite = true;
		
		ApplicationConfig.isShowNewsNavigationActivity = false;
		
		ApplicationConfig.LoginAction = new StringBuilder(ConstantModule.packageName).append(".Login").toString();

		// Of the three contact options, only email is shown.
		ApplicationConfig.isVisibleContactUsWeibo = false;
		ApplicationConfig.isVisibleContactUsEmail = true;
		ApplicationConfig.isVisibleContactUsAddress = false;
		
		ApplicationConfig.isShowSchoolsNearBy = false;
	}
	
	@Override
	public void exit() {
		// Only calls the base class and adds nothing of its own.
		super.exit();
	}

	@Override
	protected void initBookShelf() {
		BookShelfManager bookShelfManager = BookShelfManager.getInstance();
		// The callback is set on the shared instance, so scanner actions from any bookshelf screen
		// reach FyBookShelfActionCallBackInstance.
		bookShelfManager.setCallBack(new FyBookShelfActionCallBackInstance());
	}
}
