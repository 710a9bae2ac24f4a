/*
 * Shows the user's picture, name and account from the locally stored user. On each resume it logs
 * in again in the background with the saved credentials, refreshing the stored user and the views.
 * Logout clears the stored user and the saved password, marks unlogged mode and switches to
 * OpenClassActivity; the other rows open the base info and classmate screens.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.common.BaseActivity;
import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.openclass.OpenClassActivity;
import com.elnoren.fanya.aphone.view.AsyncImageView;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Site;
import com.elnoren.fanya.common.model.User;
import com.gartetor.school.SaveLoginInfo;

public class UserActivity extends BaseActivity implements OnClickListener {

	private AsyncImageView imageView;
	private TextView nameTextView;
	private TextView accountTextView;

	private Loader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user);

		findViewById(R.id.logout).setOnClickListener(this);
		imageView = (AsyncImageView) findViewById(R.id.icon_user);
		nameTextView = (TextView) findViewById(R.id.tv_name);
		accountTextView = (TextView) findViewById(R.id.tv_account);

		findViewById(R.id.vg_base_info).setOnClickListener(this);
		findViewById(R.id.vg_classmate).setOnClickListener(this);

		// Fills the views from the stored user at once, and onResume then starts the refresh.
		loadSuccess();
	}

	private void loadSuccess() {
		User user = MoocConfig.getUser(this);
		if (imageView != null)
			imageView.setImageUrl(user.imageurl);
		nameTextView.setText(user.name);
		accountTextView.setText(user.username);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.logout) {
			MoocConfig.setUser(this, null);// 登出操作
			// Keeps the saved email and clears only the password.
			User mUser = MoocConfig.getUsernameAndPassword(this);
			if (mUser != null) {
				MoocConfig.setUsernameAndPassword(this, mUser.email, null);
			}
			SaveLoginInfo.saveMode(this, SaveLoginInfo.UNLOGIN);// 因为此时表明用户处于未登录模式
			startActivity(new Intent(this, OpenClassActivity.class));
			finish();
		} else if (v.getId() == R.id.vg_base_info) {
			Intent intent = new Intent(this, BaseUserInfoActivity.class);
			intent.putExtra("user", MoocConfig.getUser(this));
			startActivity(intent);
		} else if (v.getId() == R.id.vg_classmate) {
			startActivity(new Intent(this, ClassmateGroupActivity.class));
		} else if (v.getId() == R.id.back) {

			onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		load();
	}

	private void load() {
		// A running refresh is not doubled when onResume fires again. onPostExecute sets the field
		// to null, so each refresh after a completed one builds a fresh Loader.
		if (loader != null && loader.isRunning()) {
			return;
		}

		if (loader == null) {
			loader = new Loader();
		}
		loader.execute();
	}

	private class Loader extends AsyncLoader<Void, Void, User> {
		@Override
		protected User doInBackground(Void... params) {
			User user = null;
			try {
				// Logs in again with the stored email, password and the stored school's id. Any
				// exception, including one from absent stored data, is logged and yields null.
				User loginInfo = MoocConfig.getUsernameAndPassword(UserActivity.this);
				user = Api.login(UserActivity.this, loginInfo.email, loginInfo.password,
						((Site) MoocConfig.getSchool(UserActivity.this)).id, null);
			} catch (Exception e) {
				LogUtils.e(e.toString(), e);
			}
			return user;
		}

		@Override
		protected boolean onPreExecute() {
			if (isFinishing()) {
				LogUtils.d("isFinishing()");
				return false;
			}
			if (isRunning()) {
				LogUtils.d("isRunning");
				return false;
			}
			// With no network the call is skipped and null is reported at once, so the views keep
			// showing the cached user.
			if (!NetworkUtils.isNetworkAvailable(UserActivity.this)) {
				LogUtils.d("无网络");
				onPostExecute(null);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(User result) {
			loader = null;
			// A logout while the refresh ran has cleared the user; its result must not bring it back.
			if (result != null && MoocConfig.isLogin(UserActivity.this)) {
				LogUtils.d("成功：");
				// Stored before the finishing check, so the refreshed user is kept even when the
				// screen is closing.
				MoocConfig.setUser(UserActivity.this, result);
				if (isFinishing())
					return;
				loadSuccess();
			} else {
				LogUtils.d("失败");
			}
		}
	}
}
