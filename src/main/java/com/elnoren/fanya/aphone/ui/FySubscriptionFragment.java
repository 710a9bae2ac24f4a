/*
 * Customizes the shared subscription home screen. It reorders the loaded channels and appends a
 * trailing null entry, sends a tap on a channel to the matching screen, and puts some of those
 * screens behind a login prompt. A tap that needs login parks its ActivityIntent in tempIntent,
 * and onActivityResult under request code 992 starts it once login returns RESULT_OK. Barcode
 * scans go out under request code 991 and come back through onActivityResult into
 * startISBNLoading. When the login service binds, stored credentials drive a background auto-login
 * that saves the user and school on success.
 */
package com.elnoren.fanya.aphone.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.common.content.AsyncLoader;
import com.elnoren.bookshelf.BookShelf;
import com.elnoren.fanya.aphone.logic.FySubscribedChannelsLoadTask;
import com.elnoren.fanya.aphone.ui.courselist.MyClassActivity;
import com.elnoren.fanya.common.FyConstantModule;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Site;
import com.elnoren.fanya.common.model.User;
import com.gartetor.ApplicationConfig;
import com.gartetor.core.R;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.scholarship.ui.ResourceChannelActivity;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.ActivityIntent;
import com.gartetor.ui.BestBeatifulLibActivity;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.ui.MyAudios;
import com.gartetor.ui.MyNewspapers;
import com.gartetor.ui.MyVideos;
import com.gartetor.ui.OpenCourseActivity;
import com.gartetor.ui.SubscriptionFragment;
import com.gartetor.ui.SubscriptionScrollPagerAdapter;
import com.gartetor.ui.TittleVideoActivity;
import com.gartetor.ui.WebAppCommonViewer;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.L;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.CustomerDialog;
import com.google.zxing.client.android.CaptureActivity2;

import java.util.ArrayList;

public class FySubscriptionFragment extends SubscriptionFragment {
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The version check runs before the base class sets up the screen.
		new FyUpdateVersionHandler(mActivity).checkVersion();
		super.onActivityCreated(savedInstanceState);
	}
	
	public static SubscriptionFragment getInstance() {
		// Each call creates a new instance and overwrites the shared static sSubscriptionFragment,
		// so the static field holds the last one created.
		sSubscriptionFragment = new FySubscriptionFragment();
		return sSubscriptionFragment;
	}
	
	@Override
	protected void setTitleForActivity() {
		tvAppTitle.setText(MoocConfig.getSchool(mActivity).name);
	}

	@Override
	public void onPostExecute(Object data) {
		// Moves the first channel to the second slot, so [A, B, C] becomes [B, A, C]; a list of
		// zero or one item is left as it is.
		if (channelList.size() > 1) {//交换首页和第二页的位置
			RssChannelInfo rci = channelList.remove(0);
			channelList.add(1, rci);
		}
		// The null is appended even to an empty list, which then becomes [null]; onItemClick
		// treats a null channel as a request for the content center.
		channelList.add(null);
		pagerAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected SubscriptionScrollPagerAdapter newSubscriptionAdapter(Context context, ArrayList<RssChannelInfo> channelList) {
		return new FySubscriptionScrollPagerAdapter(context, channelList);
	}
	
	@Override
	public void onItemClick(int position) {
		//通过位置取到数据对象
    	RssChannelInfo channelInfo = getChannelInfo(position);
    	// A null channel opens the subscription content center instead of a channel screen.
    	if (channelInfo == null){
    		startSubscriptionContentCenterActivity();
    	} else {
    		int resourceType = channelInfo.getResourceType();
    		// In edit mode a tap does nothing here.
    		if (!pagerAdapter.isEditMode()) {
    			// Availability is checked for every resource type except 5. An unavailable channel
    			// shows its message, if it has one, and stops there; an available channel with a
    			// message shows the message and carries on.
    			if (channelInfo.getResourceType() != 5) {
    				String msg = channelInfo.getMsg();
    				//available 服务可否用(当available为0时提示服务暂时不可以用,调用不能继续执行)
    				if (channelInfo.getAvailable() == 0) {
    					if (!TextUtils.isEmpty(msg)) {
    						ToastManager.showTextToast(getActivity().getApplicationContext(), channelInfo.getMsg());
    					}
    					
    					return;
    				} else if (!TextUtils.isEmpty(msg)) {//如果有提示信息，则提示，但是功能还是可以继续使用
    					ToastManager.showTextToast(getActivity().getApplicationContext(), channelInfo.getMsg());
    				}
    			}
    			// All other resource types open the channel's content list. Types 10, 15 and 0 are
    			// matched below by uuid against site id strings to pick a dedicated screen, with a
    			// web viewer as the fallback.
    			if (resourceType != 10 &&
    					resourceType != 15 &&
    					resourceType != 0) {
    				// setAddState(2) is applied to the channel before it is passed on as the
    				// channelInfo extra.
    				channelInfo.setAddState(2);
    				//构建我的频道列表点击后的Intent
    				Intent intent = new Intent(mActivity, RssChannelContentActivity.class);
    				intent.putExtra("channelInfo", channelInfo);
    				ActivityIntent activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, com.elnoren.fanya.aphone.R.anim.scale_out_left);
    				//启动到资源内容界面
    				startActivity(activityIntent);
    				StatWrapper.onUseSubscribe(mActivity);
    			} else {
					// The best-library screen is started directly, without the needLogin check
					// that the other branches below go through.
					if (channelInfo.getUuid().equals(mActivity.getString(com.elnoren.fanya.aphone.R.string.site_id_best_library))) {
						//跳转到精品图书馆
						Intent intent = new Intent(mActivity, BestBeatifulLibActivity.class);
						mActivity.startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_in_right, com.elnoren.fanya.aphone.R.anim.scale_out_left);
						StatWrapper.onOpenApp(getActivity(), channelInfo.getUuid());
						
					} else {
						Intent intent;
						ActivityIntent activityIntent;
						if (channelInfo.getUuid().equals(mActivity.getString(com.elnoren.fanya.aphone.R.string.site_id_local_library_search))) {
							//馆内检索
							activityIntent = getLibrarySearchIntent(channelInfo);
						} else if (channelInfo.getUuid().equals(mActivity.getString(com.elnoren.fanya.aphone.R.string.site_id_scholarship))) {
							//文献搜索
							intent = new Intent(mActivity, ResourceChannelActivity.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, com.elnoren.fanya.aphone.R.anim.scale_out_left);
						} else if (channelInfo.getUuid().equals(mActivity.getString(com.elnoren.fanya.aphone.R.string.site_id_my_bookshelf))) {
							//我的书架
							intent = new Intent(mActivity, BookShelf.class);
							intent.putExtra("title", channelInfo.getChannel());
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, com.elnoren.fanya.aphone.R.anim.scale_out_left);
						} else if (channelInfo.getUuid().equals(mActivity.getString(com.elnoren.fanya.aphone.R.string.site_id_my_newspaper))) {
							//我的报纸
							intent = new Intent(mActivity, MyNewspapers.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, com.elnoren.fanya.aphone.R.anim.scale_out_left);
						} else if (channelInfo.getUuid().equals(mActivity.getString(com.elnoren.fanya.aphone.R.string.site_id_my_video))) {
							//我的视频
							intent = new Intent(mActivity, MyVideos.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, com.elnoren.fanya.aphone.R.anim.scale_out_left);
						} else if (channelInfo.getUuid().equals(mActivity.getString(com.elnoren.fanya.aphone.R.string.site_id_my_audio))) {
							//我的音频
							intent = new Intent(mActivity, MyAudios.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, com.elnoren.fanya.aphone.R.anim.scale_out_left);
						} else if (channelInfo.getUuid().equals(mActivity.getString(com.elnoren.fanya.aphone.R.string.site_id_open_course))) {
							//公开课
							intent = new Intent(mActivity, OpenCourseActivity.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, com.elnoren.fanya.aphone.R.anim.scale_out_left);
						}else if (channelInfo.getUuid().equals(mActivity.getString(com.elnoren.fanya.aphone.R.string.site_id_tittle_video))) {
							intent = new Intent(mActivity, TittleVideoActivity.class);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, com.elnoren.fanya.aphone.R.anim.scale_out_left);
						} else if (channelInfo.getUuid().equals(mActivity.getString(com.elnoren.fanya.aphone.R.string.site_id_fanya_my_course))) {
							// Without a logged-in user the wrapped intent is left null, and the
							// 992 branch in onActivityResult fills it with MyClassActivity after
							// login.
							intent = new Intent();
							User user = MoocConfig.getUser(mActivity);
							if (user != null) {
								intent = intent.setClass(mActivity, MyClassActivity.class);
							} else {
								intent = null;
							}
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, com.elnoren.fanya.aphone.R.anim.scale_out_left);
						} else {
							int useClientTool = channelInfo.getUseClientTool();
							// A useClientTool value of 2 selects WebAppCommonViewer and any other
							// value selects WebAppViewerActivity; the value also travels inside
							// WebViewerParams.
							if (useClientTool == 2) {
								intent = new Intent(getActivity(), WebAppCommonViewer.class);
							} else {
								intent = new Intent(getActivity(), WebAppViewerActivity.class);
							}
							WebViewerParams webViewerParams = new WebViewerParams();
							webViewerParams.setUseClientTool(useClientTool);
							webViewerParams.setUrl(channelInfo.getUrl());
							webViewerParams.setTitle(channelInfo.getChannel());
							intent.putExtra("webViewerParams", webViewerParams);
							activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, com.elnoren.fanya.aphone.R.anim.scale_out_left);
						}
						// checkLogin runs only for channels whose needLogin is 1, and it returns
						// true when no one is logged in. In that case the intent waits in
						// tempIntent until login returns, and the open-app stat is not recorded
						// for it.
						if (channelInfo.getNeedLogin() == 1 && checkLogin(992)) {
							tempIntent = activityIntent;
						} else {
							startActivity(activityIntent);
							StatWrapper.onOpenApp(getActivity(), channelInfo.getUuid());
						}
					}
				} 
			}
    		
    	}
	}
	
	/**
	 * Returns true, after showing a prompt, only when no user is logged in. Choosing yes starts
	 * the login action for a result under the given request code; choosing no only closes the
	 * dialog, and tempIntent stays set until the next 992 result.
	 */
	private boolean checkLogin(int requestCode) {
		boolean flag = false;
		if (!MoocConfig.isLogin(mActivity)) {
			flag = true;
			CustomerDialog customerDialog = new CustomerDialog(mActivity);
			customerDialog.setMessage(com.elnoren.fanya.aphone.R.string.please_login_msg);
			customerDialog.setPositiveButton(com.elnoren.fanya.aphone.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(ApplicationConfig.LoginAction);
					// The request goes through the host activity rather than the fragment, so the
					// result is delivered to the activity's onActivityResult.
					mActivity.startActivityForResult(intent, requestCode);
					mActivity.overridePendingTransition(com.elnoren.fanya.aphone.R.anim.slide_in_bottom, R.anim.hold);
				}
			});
			customerDialog.setNegativeButton(com.elnoren.fanya.aphone.R.string.no, null);
			customerDialog.show();
		}
		return flag;
	}
	
	@Override
	protected void scan() {
		Intent intent = new Intent(mActivity, CaptureActivity2.class);
		// Asks the scanner to use its default ISBN handling and to hide the manual input view; the
		// result comes back under request code 991.
		intent.putExtra("use_defualt_isbn_activity", true);
		intent.putExtra("show_input_view", false);
		getActivity().startActivityForResult(intent, 991);
		getActivity().overridePendingTransition(com.elnoren.fanya.aphone.R.anim.slide_in_bottom, com.elnoren.fanya.aphone.R.anim.alpha_out);
	}
	
	@Override
	protected void startISBNLoading(Intent data) {
		// When the CaptureIsbn extra is missing, the method does nothing.
		String isbn = data.getStringExtra("CaptureIsbn");
		if (isbn != null) {
			L.i("CaptureIsbn : " + isbn);
			StatWrapper.onScanBarcode(mActivity);
			Intent intent = new Intent(mActivity, CaptureISBNLoading.class);
			intent.putExtra("CaptureIsbn", isbn);
			// Content with a BORROWMACHINE: or GEDE: marker goes to CaptureISBNLoading for a
			// result under 993. A URL opens in an outside viewer. Anything else shows a
			// cannot-process toast, so a plain ISBN without a marker also ends there.
			if (isbn.contains("BORROWMACHINE:")/*借阅机*/ 
					|| isbn.contains("GEDE:")) {
				getActivity().startActivityForResult(intent, 993);
			} else if (RegexUtils.checkUrl(isbn)) {
				Intent intent2 = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(isbn);
				intent2.setData(uri);
				startActivity(intent2);
			} else {
				ToastManager.showTextToast(getActivity(), com.elnoren.fanya.aphone.R.string.scan_result_cannot_process);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 991 && data != null) {
			// The flag is read before startISBNLoading runs. When the user chose manual entry, the
			// ISBN input view is shown, cleared and focused, and the keyboard is opened.
			boolean inputIsbn = data.getBooleanExtra("inputIsbn", false);
			startISBNLoading(data);
			if (inputIsbn) {
				setInputViewState(true);
				getEtIsbn().setText("");
				getEtIsbn().requestFocus();
				openKeyboard();
				StatWrapper.onScanBarcodeManual(mActivity);
			}
		} else if (requestCode == 992) {
			// Three cases: a pending my-course launch whose intent is null gets MyClassActivity
			// set if a user now exists; a pending launch that already has an intent is started as
			// it is; any other outcome, including a cancelled login, drops tempIntent.
			if (tempIntent != null && resultCode == Activity.RESULT_OK && tempIntent.getIntent() == null) {
				Intent intent = new Intent();
				User user = MoocConfig.getUser(mActivity);
				if (user != null) {
					intent = intent.setClass(mActivity, MyClassActivity.class);
				} 
				tempIntent.setIntent(intent);
				startActivity(tempIntent);
				tempIntent = null;
			} else if (tempIntent != null && resultCode == Activity.RESULT_OK) {
				startActivity(tempIntent);
				tempIntent = null;
			} else {
				tempIntent = null;
			}
		} else if (requestCode == 993 && resultCode == 1) {
			showDialog();
		}
	}

	/** 读取本地订阅号数据 */
	@Override
	protected void loadLocalSubscription() {
		// A new load starts only when no task exists or the previous one has finished or been
		// cancelled, so repeated calls during a load are ignored; results come back to this
		// fragment as the listener.
		if (task == null || task.isFinished() || task.isCancelled()) {
			task = new FySubscribedChannelsLoadTask(mActivity);
			task.setAsyncTaskListener(this);
			task.setCollectionsDao(collectionsDao);
			task.execute(String.valueOf(5));
		}
	}
	
	@Override
	protected void bindLoginService() {
		super.bindLoginService();
		//自动登录 只适用于非第三方登录用户
		if (!Global.isThirdLogin) {
			MoocConfig.setUser(mActivity, null);//将覆盖登录信息
			SaveLoginInfo.saveMode(mActivity, SaveLoginInfo.UNLOGIN);
			User mUser = MoocConfig.getUsernameAndPassword(mActivity);
			// Auto-login runs only with a stored email and a non-empty password, and the email is
			// passed as the username.
			if (mUser != null && mUser.email != null && !TextUtils.isEmpty(mUser.password)) {
				new AutoLoginLoader().execute(mUser.email, mUser.password);
			}
		}
	}
	
	/**
	 * Shared by every AutoLoginLoader run: it is created once, then shown and dismissed on each
	 * run.
	 */
	private ProgressDialog onLoginingDialog;

	private class AutoLoginLoader extends AsyncLoader<String, Void, User>{
		
		private Site mSchool;
		private String username;
		private String password;

		@Override
		protected User doInBackground(String... params) {
			User user;
			// The school from FyConstantModule takes precedence; the saved school is used only
			// when it is null.
			mSchool = FyConstantModule.SCHOOL;
			username = params[0];
			password = params[1];
			if (FyConstantModule.SCHOOL == null) {
				mSchool = MoocConfig.getSchool(mActivity);
			}
			user = Api.login(mActivity, params[0], params[1], mSchool.id, "");
			return user;
		}

		@Override
		protected boolean onPreExecute() {
			if (onLoginingDialog == null) {
				onLoginingDialog = new ProgressDialog(mActivity);
				// The dialog can't be cancelled, so the user waits for the login result.
				onLoginingDialog.setCancelable(false);
				onLoginingDialog.setMessage(mActivity.getString(com.elnoren.fanya.aphone.R.string.on_auto_logining));
			}
			onLoginingDialog.show();
			return true;
		}

		@Override
		protected void onPostExecute(User result) {
			if (onLoginingDialog != null) {
				onLoginingDialog.dismiss();
			}
			// A null result means the login failed outright. A user with an empty userid is
			// treated as a rejected account, and the mode is set to UNLOGIN again.
			if (result == null) {
				Toast.makeText(mActivity, com.elnoren.fanya.aphone.R.string.auto_login_fail, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(result.userid)) {
				Toast.makeText(mActivity, getString(com.elnoren.fanya.aphone.R.string.auto_login_fail_user_error), Toast.LENGTH_SHORT).show();
				SaveLoginInfo.saveMode(mActivity, SaveLoginInfo.UNLOGIN);
			} else {
				MoocConfig.setUser(mActivity, result);
				MoocConfig.setUsernameAndPassword(mActivity, username, password);
				// schoolId stays 0 when there is no school or its id is not a number; an id of
				// "abc", for example, logs the exception and saves 0.
				int schoolId = 0;
				if (mSchool != null) {
					MoocConfig.setSchool(mActivity, mSchool);
					try {
						schoolId = Integer.parseInt(mSchool.id);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				SaveLoginInfo.saveUserInfo(mActivity, username, password, 0, schoolId, 0L, result.email);
				// After the user, credentials and school are saved, the mode becomes
				// LOGIN_OFFLINE, and the web app list is requested for the saved area, this school
				// and this user.
				SaveLoginInfo.saveMode(mActivity, SaveLoginInfo.LOGIN_OFFLINE);
				LoginHelper lgHelper = LoginHelper.getInstance();
				int areaId = SaveLoginInfo.getAreaId(mActivity);
				lgHelper.getWebAppString(areaId, schoolId,
						username, mActivity);
			}
		}
		
	}

}
