/*
 * Runs the launch screen. It records the cover size, compares the stored app version with the
 * installed one, restores login mode from saved credentials and starts school and book-MD5
 * updates. It then runs initialization through a task kept to at least one second and, when that
 * finishes, starts a list of follow-up activities and closes itself. checkVersion sets the fields
 * curVersion, oldVersion, isVersionChanged and isFirstVersionNameChanged, and the later steps rely
 * on them, so it must run first. The follow-up list always begins with the main screen and may add
 * a guide, a push-message screen and a login screen, depending on version change, intent extras
 * and the URI that launched the activity.
 */
package com.gartetor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.bookshelf.imports.UpdateBookMD5Task;
import com.elnoren.core.DefaultActivity;
import com.elnoren.reader.Constant;
import com.elnoren.video.util.VideoModuleConfig;
import com.gartetor.ApplicationConfig;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.RssSharedData;
import com.gartetor.document.MyStyle;
import com.gartetor.message.push.LoadingMessageBodyDlg;
import com.gartetor.messagecenter.MessageProfile;
import com.gartetor.push.PushNotificationActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.UpdateSchoolManager;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.RunInBackgroundTask;
import com.gartetor.util.DeviceUtil;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.google.inject.Inject;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 启动欢迎界面
 */
@SuppressLint("NewApi")
public class Logo extends DefaultActivity {
	
	public static final int REQUESTCODE = 1;
	private final String TAG = Logo.class.getName();
	
	/**
	 * Set in onCreate and read later in initialize and taskPostExecute.
	 */
	private boolean isVersionChanged = false;
	private boolean isFirstVersionNameChanged = false;
	private String oldVersion;
	private String curVersion;
	
	/**
	 * The field is injected; updateBookMd5 calls execute on it without a null check.
	 */
	@Inject
	private UpdateBookMD5Task updateBookMD5Task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constant.COVER_WIDTH	= getResources().getDimensionPixelSize(R.dimen.grid_item_width);
		Constant.COVER_HEIGHT 	= getResources().getDimensionPixelSize(R.dimen.grid_item_height);
		// Must come first because the chain started by getSchoolInfo reads the version flags.
		checkVersion();
		getSchoolInfo();
		updateBookMd5();
		StatWrapper.onStartApplication(getApplicationContext());
	}
	
	private void checkVersion() {
		curVersion = getCurVersion();
		oldVersion = getOldVersion();
		// On a first install oldVersion is "", so any non-empty current version counts as changed.
		isVersionChanged = isVersionChanged(curVersion, oldVersion);
		isFirstVersionNameChanged = isFirstVersionNameChanged(curVersion, oldVersion);
		if (isVersionChanged) {
			// The new version is saved right away, so the next launch sees no change even if the
			// later steps do not complete.
			updateVersion(curVersion);
		}
	}
	
	/**
	 * 获取上一个版本
	 * 
	 * @return
	 */
	private String getOldVersion() {
		SharedPreferences stateSaver = getSharedPreferences("stateSaver", MODE_PRIVATE);
		// Defaults to "" when nothing is stored; statisticAppInstall treats that as a fresh
		// install.
		String oldVersion = stateSaver.getString("version", "");
		return oldVersion;
	}
	
	/**
	 * 获取当前版本
	 * 
	 * @return
	 */
	private String getCurVersion() {
		// Stays "" if the package lookup fails.
		String curVersion = "";
		try {
			curVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return curVersion;
	}
	
	/**
	 * 检查版本是否改变
	 * 
	 * @param curVersion
	 * @param oldVersion
	 * @return
	 */
	private boolean isVersionChanged(String curVersion, String oldVersion) {
		if (oldVersion.equals(curVersion)) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Compares only the part before the first dot. Examples: "5.3" against "6.0" gives true, and
	 * "6.0" against "6.1" gives false. Splitting "" yields one empty element, so a first install
	 * compares "" with the major number and returns true.
	 */
	private boolean isFirstVersionNameChanged(String curVersion, String oldVersion){
		boolean ret = true;
		String[] curVersionNames = curVersion.split("\\.");
		String[] oldVersionNames = oldVersion.split("\\.");
		if (curVersionNames.length > 0 && oldVersionNames.length > 0) {
			 if( curVersionNames[0].equals(oldVersionNames[0])){
				 ret = false;
			 }
		}
		return ret;
	}
	
	/**
	 * 更新上一个版本号
	 * 
	 * @param curVersion
	 */
	private void updateVersion(String curVersion) {
		SharedPreferences stateSaver = getSharedPreferences("stateSaver", MODE_PRIVATE);
		// commit writes synchronously before checkVersion returns.
		stateSaver.edit().putString("version", curVersion).commit();
	}
	
	/**
	 * 获取学校信息
	 */
	private void getSchoolInfo() {
		// A user counts as logged in when a school id other than -1 is stored and the saved
		// password is non-empty. That user is set to offline mode, and the web interfaces are
		// reset from the saved area when one is found.
		int schoolId = SaveLoginInfo.getSchoolId(getApplicationContext());
		if (schoolId != -1 && 
				!SaveLoginInfo.getPassword(getApplicationContext()).equals("")) {//有用户登录的情况
			SaveLoginInfo.saveMode(getApplicationContext(), SaveLoginInfo.LOGIN_OFFLINE);
			SqliteAreaDao areaDao = SqliteAreaDao.getInstance(getApplicationContext());
			AreaInfo areaInfo = areaDao.get(SaveLoginInfo.getAreaId(getApplicationContext()));
			if(areaInfo!=null){
				WebInterfaces.resetInterfaces(areaInfo);
			}
		} else {
			SaveLoginInfo.saveMode(getApplicationContext(), SaveLoginInfo.UNLOGIN);
			// Without a login, the user state is overwritten with a guest entry.
			SaveLoginInfo.saveUserInfo(getApplicationContext(), "guest", "", -1L, "");
		}
		// Runs on every launch, whichever branch was taken.
		updateSchools();
		
		delayStart();
	}

	protected void updateSchools() {
		UpdateSchoolManager manager = UpdateSchoolManager.getInstance(getApplicationContext());
		manager.update();
	}

	/**
	 * The run callback makes initialization take at least one second. Example: if initialize takes
	 * 300 ms the callback sleeps 700 ms; if it takes 1500 ms it does not sleep. onPostExecute then
	 * continues with taskPostExecute.
	 */
	protected void delayStart() {
		RunInBackgroundTask task = new RunInBackgroundTask();
		task.setRunCallBack(new RunInBackgroundTask.RunCallBack() {
			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				Logo.this.initialize();
				long endTime = System.currentTimeMillis();
				long interval = endTime - startTime;
				if (interval < 1000) {
					SystemClock.sleep(1000 - interval);
				}
			}
		});
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				Logo.this.taskPostExecute();
			}
		});
		task.execute();
	}

	/**
	 * The default bookshelf is loaded only after a version change, which includes a first install.
	 */
	protected void initialize() {
		VideoModuleConfig.initialize(getApplication());
		if (isVersionChanged) {
			BookShelfManager.getInstance().initializeBookShelf(getApplicationContext(), R.raw.defaultbook);
		}
	}
	
	/**
	 * 启动线成执行完成后跳转到MainActivity
	 */
	protected void taskPostExecute() {
		// Statistics are sent only after a version change, and version "6.0" also resets the saved
		// style to the default.
		if (isVersionChanged) {
			statisticDeviceInfo(curVersion);
			statisticAppInstall();
			if (curVersion.equals("6.0")) {
				RssSharedData.saveMyStyle(this, MyStyle.DEFAULT_STYLE);
			}
		}
		// Intents start in list order, so later ones open on top of the main screen.
		List<Intent> intentList = new ArrayList<Intent>();
		Intent mainIntent = getMainIntent();
		intentList.add(mainIntent);
		// The guide is added only when the config flag is on and the major version changed.
		if (ApplicationConfig.isShowNewsNavigationActivity && isFirstVersionNameChanged) {
			Intent intent = new Intent(this, NewhandNavigationActivity.class);
			intentList.add(intent);
		}
		Intent pushIntent = getPushNotificationIntent();
		if (pushIntent != null) {
			intentList.add(pushIntent);
		}
		// A bundle with a "login" key may add a login screen that carries all the extras. Any
		// other bundle, such as the ISBN one, goes to the main screen. The "goethe" parser returns
		// an empty bundle rather than null.
		Bundle extra = parseProtocal();
		if (extra != null) {
			if (extra.containsKey("login")) {
				String username = extra.getString("username");
				boolean isNeed = checkNeedLogin(username);
				if (isNeed) {
					Intent intent = createLoginIntent();
					intent.putExtras(extra);
					intentList.add(intent);
				}
			} else {
				mainIntent.putExtras(extra);
			}
		}
		// Calls the List overload below, then finish removes this screen.
		startActivities(intentList);
		overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
	    finish();
	}
	
	protected Intent createLoginIntent() {
		Intent intent = new Intent(this, LoginActivity.class);
		return intent;
	}
	
	/**
	 * 统计版本和设备硬件信息
	 */
	private void statisticDeviceInfo(String version) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair nvpVersion = new BasicNameValuePair("version", version);
		params.add(nvpVersion);
		List<NameValuePair> displayParams = DeviceUtil.getDisplayParams(getApplicationContext());
		params.addAll(displayParams);
		List<NameValuePair> oSParams = DeviceUtil.getOSParams(getApplicationContext());
		params.addAll(oSParams);
		List<NameValuePair> hardwareParams = DeviceUtil.getHardwareParams(getApplicationContext());
		params.addAll(hardwareParams);
		List<NameValuePair> networkParams = DeviceUtil.getNetworkParams(getApplicationContext());
		params.addAll(networkParams);
		String meta = NetUtil.encodeParams(params);
		StatWrapper.onGetDeviceInfo(getApplicationContext(), meta);
	}
	
	/**
	 * 统计app的安装和更新
	 */
	private void statisticAppInstall() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// isUpdate is "false" only when no earlier version was stored.
		NameValuePair nvpIsUpdate = new BasicNameValuePair("isUpdate", TextUtils.isEmpty(oldVersion) ? "false" : "true");
		params.add(nvpIsUpdate);
		String meta = NetUtil.encodeParams(params);
		StatWrapper.onAppInstall(getApplicationContext(), meta);
	}
	
	/**
	 * 对协议进行解析
	 * 
	 * @return null 没有需要解析的协议<br />
	 *         返回登陆信息或者参数
	 */
	protected Bundle parseProtocal() {
		Bundle result = null;
		String action = getIntent().getAction();
		// Only VIEW intents with a data URI and a "goethe" or "mobilelib" scheme produce a bundle;
		// everything else returns null.
		if (action != null && action.equals("android.intent.action.VIEW")) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				String scheme = uri.getScheme();
				if (!TextUtils.isEmpty(scheme)) {
					if ("goethe".equals(scheme)) {// 歌德相关条码扫描协议解析
						result = parseGeotheProtocal(uri);
					} else if (!StringUtil.isEmpty(scheme) && 
							"mobilelib".equals(scheme)) {// mobilelib:login操作协议解析
						result = parseMobilelibProtocal(uri);
					}
				}
			}
		}
		return result;
	}

	/**
	 * 针对歌德相关条码扫描协议进行解析
	 * 
	 * @param uri
	 * @return 返回参数数组
	 */
	protected Bundle parseGeotheProtocal(Uri uri) {
		Bundle params = new Bundle();
		
		String url = uri.toString();
		int index = url.indexOf("goethe://");
		if (index > -1 && url.length() > index + 9) {
			String isbn = url.substring(index + 9);
			params.putString("CaptureIsbn", isbn);
		}
		
		return params;
	}
	
	/**
	 * 针对MobileLib:login操作协议进行解析<br />
	 * 示例mobilelib://login/?schoolname=xxx&username=xxx&password=xxx&submit=false
	 * 
	 * @param uri
	 * @return 返回参数数组
	 */
	private Bundle parseMobilelibProtocal(Uri uri) {
		Bundle params = new Bundle();
		// For each "login" path segment, every query pair is copied into the bundle and "login" is
		// set to true. With the sample URI above, the segment list is just "login".
		List<String> paths = uri.getPathSegments();
		if (paths != null) {
			for (String path : paths) {
				if (path.equals("login")) {
					String queryStr = uri.getQuery();
					List<NameValuePair> paramList = NetUtil.parseParams(queryStr);
					for (NameValuePair nvp : paramList) {
						params.putString(nvp.getName(), nvp.getValue());
					}
					params.putBoolean("login", true);
				}
			}
		}
		
		return params;
	}
	
	/**
	 * 判断是否需要登陆登录
	 * 
	 * @param username
	 * @return
	 */
	private boolean checkNeedLogin(String username) {
		// A login is needed when no username is given, when the saved mode is UNLOGIN, or when the
		// given name differs from the saved one.
		if (TextUtils.isEmpty(username)) {
			return true;
		} else if (SaveLoginInfo.getMode(getApplicationContext()) == SaveLoginInfo.UNLOGIN) {
			return true;
		} else if (!username.equals(SaveLoginInfo.getUsername(getApplicationContext()))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 接收通知推送的消息生成intent
	 * 
	 * @return
	 */
	protected Intent getPushNotificationIntent() {
		Intent intent = null;
		// Push launches carry isFromPush. isCustomMessage chooses the message-loading dialog;
		// otherwise the title and message go to the notification screen.
		boolean isFromPush = getIntent().getBooleanExtra("isFromPush", false);
		if (isFromPush) {
			boolean isPushMessage = getIntent().getBooleanExtra("isCustomMessage", false);
			if (isPushMessage) {
				intent = getPushMessageIntent();
			} else {
				String title = getIntent().getStringExtra("title");
				String message = getIntent().getStringExtra("message");
				intent = new Intent(this, PushNotificationActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("message", message);
			}
		}
		return intent;
	}
	
	/**
	 * 接收自定义消息推送并生成intent
	 * 
	 * @return
	 */
	protected Intent getPushMessageIntent() {
		MessageProfile msg = (MessageProfile) getIntent().getSerializableExtra("pushMessage");
		Intent intent = new Intent(this, LoadingMessageBodyDlg.class);
        // The intent is given FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pushMessage", msg);
        return intent;
	}
	
	/**
	 * 生成启动主界面的intent
	 * 
	 * @return
	 */
	protected Intent getMainIntent() {
		Intent intent = new Intent(this, MainActivity.class);
		return intent;
	}
	
	/**
	 * 启动activity列表
	 * 
	 * @param intents
	 */
	public void startActivities(List<Intent> intents) {
		// A null list starts nothing; otherwise each intent is started in turn.
		if (intents != null) {
			for (Intent intent : intents) {
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Called from onCreate after getSchoolInfo and runs the injected MD5 task.
	 */
	public void updateBookMd5(){
		updateBookMD5Task.execute();
	}
}
