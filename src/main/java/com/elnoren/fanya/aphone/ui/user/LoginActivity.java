/*
 * Signs a user in to a chosen school and saves the session. onCreate decides the mode: with no
 * fixed FyConstantModule.SCHOOL the user can pick a school through AreaActivity, otherwise the
 * fixed school is shown and the picker is hidden. Either way, outsideLogin may start an automatic
 * login from the intent extras. Manual and automatic logins both run Loader with username,
 * password, school id and sign, and onPostExecute stores the result in MoocConfig and
 * SaveLoginInfo before finishing.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.BaseActivity;
import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.FyConstantModule;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Site;
import com.elnoren.fanya.common.model.User;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.SaveLoginInfo;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText usernameEditText;
	private EditText passwordEditText;
	private TextView schoolTextView;
	
	private Site mSchool;
	private User mUser;
	
	private View schoolBgView;
	private View selectSchoolView;
	private TextView tv_cancel;
	private Button btn_login;

	private ProgressDialog dialog;
	
	private String username;
	private String password;
	
	/**
	 * Set once an automatic login from intent extras has been started.
	 */
	private boolean outside = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		
		injectViews();
		btn_login.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		dialog = new ProgressDialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		String unitId = intent.getStringExtra("unitid");
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");
		String sign = intent.getStringExtra("sign");
		
		// With no fixed school the school row stays clickable and the stored school and
		// credentials are preloaded; otherwise the fixed school is shown, its background is
		// removed, the selector icon is hidden and its id is used as the unit id.
		if (FyConstantModule.SCHOOL ==null ) {
			schoolBgView.setOnClickListener(this);
			mSchool = MoocConfig.getSchool(this);
			mUser = MoocConfig.getUsernameAndPassword(this);
			
			updateSchool();
			
			outsideLogin(unitId, sign);
		}else {
			mSchool = FyConstantModule.SCHOOL;
			schoolTextView.setText(((Site)mSchool).name);
			schoolBgView.setBackgroundResource(0);
			selectSchoolView.setVisibility(View.GONE);
			outsideLogin(((Site)mSchool).id, sign);
		}		
		updateUserName();
	}
	
	/**
	 * Logs in automatically only when both a username and a unit id came from the intent; the
	 * password and sign are passed as they are, even if empty.
	 */
	private void outsideLogin(String unitId, String sign) {
		//如果从外部过来，则从外部取出用户名和密码登录
		boolean canLogin = true;
		if (!TextUtils.isEmpty(username)) {
			usernameEditText.setText(username);
		} else {
			canLogin = false;
		}
		if (TextUtils.isEmpty(unitId)) {
			canLogin = false;
		}
		if (canLogin) {
			// A unit id that differs from the current school replaces it with a Site that has only
			// that id and an empty name, so the id sent and the school saved on success match.
			if (!unitId.equals(mSchool.id)) {
				mSchool = new Site();
				mSchool.id = unitId;
				mSchool.name = "";
			}
			Global.isThirdLogin = true;
			outside = true;
			loader = new Loader();
            // The fields username and password hold the intent values, and onPostExecute saves
            // those same fields.
            loader.execute(username,password,unitId, sign);
		}
	}

	private void injectViews(){
		usernameEditText = (EditText)findViewById(R.id.username);
		passwordEditText = (EditText)findViewById(R.id.password);
		schoolTextView = (TextView)findViewById(R.id.school_name);;
		schoolBgView = findViewById(R.id.school_bg);
		selectSchoolView = findViewById(R.id.login_select);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		btn_login = (Button) findViewById(R.id.login);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the AreaActivity chain, which forwards the "school" extra from the
		// school list or search screen.
		if(requestCode == 0 && resultCode == RESULT_OK) {
			Site school = (Site)data.getSerializableExtra("school");
			mSchool = school;
			updateSchool();
		}
	}
	
	private void updateSchool() {
		schoolTextView.setText(mSchool.name);
	}
	
	private void updateUserName() {
		if(mUser != null) {
			usernameEditText.setText(mUser.email);
		} else {
			usernameEditText.setText(null);
		}
	}
	
	public void onClick(View v) {
		if (v == btn_login) {
		    // A login in progress leaves loader non-null, so further taps are ignored until
		    // onPostExecute clears it.
		    if (loader == null) {
		    	username = usernameEditText.getText().toString().trim();
	            password = passwordEditText.getText().toString().trim();
	        	// The school is checked first, then the username, then the password; the first
	        	// failure shows an error and stops.
	        	if (mSchool == null || TextUtils.isEmpty(mSchool.id)) {
	        		Toast.makeText(this, "请选择学校", Toast.LENGTH_SHORT).show();
	        		return;
	        	}
	            CharSequence nullTip = Html.fromHtml("<font color=#cc0000>不能为空</font>");
	            if(TextUtils.isEmpty(username)) {
	            	usernameEditText.setError(nullTip);
	        		usernameEditText.requestFocus();
	        		usernameEditText.requestFocusFromTouch();
	        		return;
	            } else if(TextUtils.isEmpty(password)) {
	            	passwordEditText.setError(nullTip);
	            	passwordEditText.requestFocus();
	        		passwordEditText.requestFocusFromTouch();
	        		return;
	            } else {
	            	loader = new Loader();
	                // A manual login sends an empty sign, while outsideLogin passes the one from
	                // the intent.
	                loader.execute(username,password, mSchool.id, "");
	            }
		    }
        }else if (v == schoolBgView) {
			startActivityForResult(new Intent(this, AreaActivity.class), 0);
		}else if (v == tv_cancel) {
			onBackPressed();
		}
	}
	
	private Loader loader;
	
    private class Loader extends AsyncLoader<String, Void, User> {
    	
		@Override
		protected boolean onPreExecute() {
			if(isFinishing()) {
				LogUtils.d("isFinishing()");
				return false;
			} else if(isRunning()) {
				LogUtils.d("isRunning");
				return false;
			}
			
			if(!NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
				LogUtils.d("无网络");
				onPostExecute(null);
				return false;
			}
			
			dialog.show();
			return true;
		}
		
		@Override
		protected User doInBackground(String... params) {
			User result = null;
			try {
				// params are in the order username, password, unit id, sign, as both execute calls
				// pass them.
				result = Api.login(LoginActivity.this, params[0], params[1], params[2], params[3]);
			} catch(Exception e) {
				LogUtils.e(e.toString(), e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(User result) {
			dialog.dismiss();
			
			loader = null;
			if(result != null) {
				// A non-null result is a success only when it carries a userid; otherwise its msg
				// is shown to the user.
				if (!TextUtils.isEmpty(result.userid)) {
					MoocConfig.setUser(LoginActivity.this, result);
					MoocConfig.setUsernameAndPassword(LoginActivity.this, username, password);  //保存用户帐号密码
					MoocConfig.setSchool(LoginActivity.this, mSchool);
					int schoolId = 0;
					try {
						// A non-numeric schoolid is logged and leaves schoolId at 0, so the login
						// still completes.
						schoolId = Integer.parseInt(result.schoolid);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					LoginActivity.this.setResult(RESULT_OK);
					
					//登录成功后，保存登录相关信息
					SaveLoginInfo.saveUserInfo(LoginActivity.this, username, password, 0, schoolId, 0L, result.email);
					SaveLoginInfo.saveMode(LoginActivity.this, SaveLoginInfo.LOGIN_OFFLINE);
					SaveLoginInfo.saveMiniAvatarUrl(LoginActivity.this, result.imageurl);
					LoginHelper lgHelper = LoginHelper.getInstance();
					int areaId = SaveLoginInfo.getAreaId(LoginActivity.this);
					// The area id is read from what SaveLoginInfo has stored, while the school id
					// comes from the server's reply.
					lgHelper.getWebAppString(areaId,schoolId, username, LoginActivity.this);
					//隐藏软键盘
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden from the login button's window before finishing, so
					// it does not stay open on the next screen.
					imm.hideSoftInputFromWindow(btn_login.getWindowToken(), 0);
					
					finish();
				} else {
					if(isFinishing()) {
						LogUtils.d("isFinishing()");
					} else {
						Toast.makeText(LoginActivity.this, result.msg, Toast.LENGTH_LONG).show();
						SaveLoginInfo.saveMode(LoginActivity.this, SaveLoginInfo.UNLOGIN);
					}
				}
			} else {
				// Every failure, including no network from onPreExecute, marks the saved mode as
				// UNLOGIN.
				SaveLoginInfo.saveMode(LoginActivity.this, SaveLoginInfo.UNLOGIN);
				LogUtils.d("失败");
				if(isFinishing()) {
					LogUtils.d("isFinishing()");
				} else {
					Toast.makeText(LoginActivity.this, NetworkUtils.isNetworkAvailable(LoginActivity.this) ? getString(R.string.error_data) : getString(R.string.error_network), Toast.LENGTH_LONG).show();
				}
			}
		};
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}
}
