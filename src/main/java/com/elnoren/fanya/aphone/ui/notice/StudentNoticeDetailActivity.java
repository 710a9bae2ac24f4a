/*
 * Shows one notice in full, taken from the "notice" Serializable extra that
 * StudentNoticeActivity.showNotice puts in the intent. Title and content are rendered as HTML, the
 * sender name gets the "[老师]" suffix, and the time is shown as date and time.
 */
package com.elnoren.fanya.aphone.ui.notice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.android.common.BaseActivity;
import com.android.common.utils.DateUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.model.Notice;

public class StudentNoticeDetailActivity extends BaseActivity {
	private TextView tv_notice_title;
	private TextView tv_notice_time;
	private TextView tv_notice_creator;
	private TextView tv_notice_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail);
		Intent intent = getIntent();
		// Every field below is read from this object, so the screen must be started with the
		// "notice" extra.
		Notice notice = (Notice) intent.getSerializableExtra("notice");
		tv_notice_content = (TextView) findViewById(R.id.tv_notice_detail_content);
		tv_notice_creator = (TextView) findViewById(R.id.tv_notice_detail_creator);
		tv_notice_time = (TextView) findViewById(R.id.tv_notice_detail_time);
		tv_notice_title = (TextView) findViewById(R.id.tv_notice_detail_title);
		// Null content is shown as an empty string.
		tv_notice_content.setText(Html.fromHtml(notice.content == null ? "" : notice.content));
		tv_notice_creator.setText(notice.senderName + "[老师]");
		tv_notice_time.setText(DateUtils.getDateTimeStr(notice.insertime));
		tv_notice_title.setText(Html.fromHtml(notice.title));
	}
}
