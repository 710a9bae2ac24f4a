/*
 * Shows the signed-in user's profile, passed in as the "user" extra, and handles logout.
 * loadSuccess builds the avatar, name line and info rows from the user field, using getInfoView to
 * inflate each key/value row. Logout resets the stored session to a guest state in several stores
 * and then finishes. Loader can log in again with the stored credentials and, on success, save the
 * new user and redraw through loadSuccess.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.BaseActivity;
import com.android.common.content.AsyncLoader;
import com.android.common.utils.HttpUtils;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.chapter.CardJsCall;
import com.elnoren.fanya.aphone.view.AsyncImageView;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Site;
import com.elnoren.fanya.common.model.User;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.SaveLoginInfo;

public class BaseUserInfoActivity extends BaseActivity implements View.OnClickListener {
	private AsyncImageView imageView;
	private TextView nameTextView;
	
	private LinearLayout userAccount;
	private User user;
	
	private LinearLayout userInfoLinearLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_user_info);
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.edit).setOnClickListener(this);
		imageView = (AsyncImageView)findViewById(R.id.icon);
		nameTextView = (TextView) findViewById(R.id.tv_name);
		userAccount = (LinearLayout) findViewById(R.id.user_account);
		userInfoLinearLayout = (LinearLayout) findViewById(R.id.user_info);
		
		user = (User)getIntent().getSerializableExtra("user");
		// The views are filled only when a user was passed in; without one the layout keeps its
		// defaults.
		if(user != null) {
			loadSuccess();
		}
	}
	
	/**
	 * 加载用户登录信息成功
	 */
	private void loadSuccess() {
		if(imageView != null) {
			imageView.setImageUrl(user.imageurl);
		}
		
		if(nameTextView != null) {
			String name = user.name;
			// The title is added after a full-width comma only when present, e.g. name "X" with
			// title "Y" shows "X，Y", and name "X" with an empty title shows "X".
			if(!TextUtils.isEmpty(user.title)) {
			    name += "，" + user.title;
			}
			nameTextView.setText(name);
		}
		
		if (userAccount != null) {
			// Each container is cleared before rows are added, so calling loadSuccess again after
			// a reload does not duplicate rows.
			userAccount.removeAllViews();
			userAccount.addView(getInfoView(R.string.account2, user.username, true, true, false));
		}
		
		if(userInfoLinearLayout != null) {
			userInfoLinearLayout.removeAllViews();
			// The school row takes its name from the stored school in MoocConfig, not from the
			// user object.
			userInfoLinearLayout.addView(getInfoView(R.string.school, MoocConfig.getSchool(this).name, true, false, true));
			userInfoLinearLayout.addView(getInfoView(R.string.departments, user.department));
			userInfoLinearLayout.addView(getInfoView(R.string.clazz, user.clazz, false, true, false));
		}
	}
	
	private View getInfoView(int key, String value) {
		// The short form shows only the third divider (line3), as the department row does.
		return getInfoView(key, value, false, false, true);
	}
	
	/**
	 * l1, l2 and l3 only make the line1, line2 and line3 dividers visible; passing false leaves
	 * each one as the layout defines it.
	 */
	private View getInfoView(int key, String value, boolean l1, boolean l2, boolean l3) {
		View view = LayoutInflater.from(this).inflate(R.layout.user_info, null);
		TextView keyTextView = (TextView)view.findViewById(R.id.user_key);
		keyTextView.setText(key);
		TextView valueTextView = (TextView)view.findViewById(R.id.user_value);
		valueTextView.setText(value);
		
		if(l1) {
			view.findViewById(R.id.line1).setVisibility(View.VISIBLE);
		}
		if(l2) {
			view.findViewById(R.id.line2).setVisibility(View.VISIBLE);
		}
		if(l3) {
			view.findViewById(R.id.line3).setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	public void onClick(View v) {
		if(v.getId() == R.id.logout) {
			MoocConfig.setUser(this, null);
			
			// The session is reset to a guest with an empty password and the school id from the
			// school_id resource; Integer.valueOf throws NumberFormatException if that resource is
			// not a whole number.
			SaveLoginInfo.saveUserInfo(this, "guest", "", Integer.valueOf(getString(R.string.school_id)), "");
			SaveLoginInfo.saveUid(this, "");
			SaveLoginInfo.saveMode(this, SaveLoginInfo.UNLOGIN);
			
			LoginHelper lgHelper = LoginHelper.getInstance();
			int areaId = SaveLoginInfo.getAreaId(this);
			int schoolId = SaveLoginInfo.getSchoolId(this);
			// Area and school ids are read after the guest info is saved, so the guest web-app
			// string is requested for the stored ids.
			lgHelper.getWebAppString(areaId, schoolId, "guest", this);
			
			User user = MoocConfig.getUsernameAndPassword(this);
			if(user != null) {
				// Only the password is dropped; the email is kept so it can prefill the username
				// on the next login.
				MoocConfig.setUsernameAndPassword(this, user.email, null);
			}
			
			// Cookies and the cached video list are cleared so no data from the old session stays
			// in memory.
			HttpUtils.clearCookies();
			CardJsCall.clearVideoList();
			
			finish();
			
		} else if(v.getId() == R.id.edit) {
			startActivity(new Intent(this, UserEditActivity.class));
		} else if(v.getId() == R.id.back) {
			onBackPressed();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private Loader loader;

	private void load() {
		// A loader that exists but is not running is reused rather than replaced, and a running
		// one is left alone.
		if(loader == null || !loader.isRunning()) {
			if(loader == null)
				loader = new Loader();
			loader.execute();
		}
	}
	
	private class Loader extends AsyncLoader<Void, Void, User> {
		protected boolean onPreExecute() {
			if(isFinishing()) {
				LogUtils.d("isFinishing()");
				return false;
			} else if(isRunning()) {
				LogUtils.d("isRunning");
				return false;
			}
			
			if(!NetworkUtils.isNetworkAvailable(BaseUserInfoActivity.this)) {
				LogUtils.d("无网络");
				onPostExecute(null);
				return false;
			}
			return true;
		}
		
		protected User doInBackground(Void... params) {
			User result = null;
			try {
				User user = MoocConfig.getUsernameAndPassword(BaseUserInfoActivity.this);
				// Logs in with the stored email and password and the stored school id; a missing
				// stored user causes an exception here, which is logged and returned as a null
				// result.
				result = Api.login(BaseUserInfoActivity.this, user.email, user.password, ((Site)MoocConfig.getSchool(BaseUserInfoActivity.this)).id, null);
			} catch(Exception e) {
				LogUtils.e(e.toString(), e);
			}
			return result;
		}
		
		protected void onPostExecute(User result) {
			// Clearing loader lets load() create a new Loader next time.
			loader = null;
			if(result != null) {
				LogUtils.d("成功：");
				MoocConfig.setUser(BaseUserInfoActivity.this, result);
				
				// The user is saved even if the activity is finishing, but the views are redrawn
				// only while it is still showing.
				if(!isFinishing()) {
					loadSuccess();
				}
			} else {
				LogUtils.d("失败");
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}
}
