/*
 * Lets the user write a notice title and body and publish it either to the current class or to
 * every class in Global.myClazzList for the current course. onClick validates both fields with
 * check, copies the text and checkbox state into fields, shows a progress dialog and sets sending.
 * A background thread then builds the class id list, calls Api.notificationPublish and posts the
 * outcome to the UI thread, which closes the screen on success or shows a toast otherwise. While
 * sending is true, further publish taps are ignored.
 */
package com.elnoren.fanya.aphone.ui.notice;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.common.BaseActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.Api;

import java.util.ArrayList;

public class NewNoticeActivity extends BaseActivity implements View.OnClickListener {
	private EditText subject_notice, content_notice;
	private CheckBox cb_all_class;
	private String title, content; // 标题、内容
	private boolean allClass; // 是否所有班级
	private ProgressDialog progressDialog;
	private boolean sending; // 是否正在发送

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_new);
		subject_notice = (EditText) findViewById(R.id.subject_notice);
		content_notice = (EditText) findViewById(R.id.content_notice);
		cb_all_class = (CheckBox) findViewById(R.id.cb_all_class);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.publish_notice).setOnClickListener(this);
		// With no current class there is no target to publish to, so the screen is closed.
		if (Global.curClazz == null) {
			finish();
		}
	}

	/**
	 * Returns true only when the trimmed text is non-empty, so whitespace-only input counts as
	 * empty; otherwise it marks the field with a red error message and moves focus there.
	 */
	private boolean check(EditText editText) {
		boolean r = false;
		String s = editText.getText().toString().trim();
		if (TextUtils.isEmpty(s)) {
			String tip = "<font color=#cc0000>%s</font>";
			CharSequence nullTip = Html.fromHtml(String.format(tip, getString(R.string.cannot_empty)));
			editText.setError(nullTip);
			editText.requestFocusFromTouch();
			editText.requestFocus();
		} else {
			r = true;
		}
		return r;

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			onBackPressed();

		} else if (v.getId() == R.id.publish_notice) {
			// Because of short-circuit evaluation, an empty subject stops before the content is
			// checked, so only one field shows an error at a time.
			if (!sending && check(subject_notice) && check(content_notice)) {
				// The values are read here on the UI thread and stored in fields so the background
				// thread never touches the views.
				title = subject_notice.getText().toString().trim();
				content = content_notice.getText().toString().trim();
				allClass = cb_all_class.isChecked();
				// The dialog is created on the first publish and reused on later attempts.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				}
				progressDialog.show();
				sending = true;
				new Thread() {
					public void run() {
						ArrayList<String> classIds = new ArrayList<String>();

						// With the checkbox ticked every class id in Global.myClazzList is sent;
						// otherwise the list holds just the current class id.
						if (allClass) {
							// 当前课程的所有班级
							for (int i = 0; i < Global.myClazzList.size(); i++) {
								classIds.add(Global.myClazzList.get(i).id);
							}
						} else {
							// 当前班级
							classIds.add(Global.curClazz.id);
						}

						final boolean success = Api.notificationPublish(NewNoticeActivity.this, content, title,
								Global.curCourse.id, classIds);

						// Finishing, the toast and dismissing the dialog all touch the UI, so they
						// are posted back to the main thread.
						runOnUiThread(new Runnable() {
							public void run() {
								if (success) {
									finish();
								} else {
									Toast.makeText(NewNoticeActivity.this, R.string.publish_error, Toast.LENGTH_LONG)
											.show();
								}
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						});
						// Clearing the flag lets a later tap start a new publish.
						sending = false;
					}
				}.start();
			}
		}
	}
}
