/*
 * Shows one discussion topic with its replies, and lets the user praise the topic, reply to it,
 * reply to a single reply, or open the new-topic screen. onCreate reads the topic from the intent
 * and the current class and course from Global, and builds a list header for the topic itself. It
 * then attaches a DiscussDetailAdapter for the reply tree and calls load(). The loaded Discuss
 * goes only to the adapter, and every group is expanded. The activity is the DiscussReplyListener
 * for both the adapter and the DiscussReplyView, so all reply actions come back to showReplyView,
 * hiddenReplyView and sendSuccess. The intent's Discuss stays the header's model, and only its
 * reply count is synced from each load.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.common.BaseHttpLoadActivity;
import com.android.common.utils.DateUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.view.CircleAsyncImageView;
import com.elnoren.fanya.aphone.view.DiscussReplyView;
import com.elnoren.fanya.common.FyConstantModule;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.http.ApiConstants;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Discuss;
import com.gartetor.image.loader.SSImageLoader;

public class DiscussDetailActivity extends BaseHttpLoadActivity<Void, Discuss> implements DiscussReplyView.DiscussReplyListener {
	public static final String EXTRA_DISCUSS = "discuss";

	private ExpandableListView listView;
	private DiscussDetailAdapter adapter;
	private Hoder hoder;
	private Handler handler = new Handler();
	private Clazz clazz;
	private Course course;
	private Discuss discuss;
	private SSImageLoader imageLoader = SSImageLoader.getInstance();
	private DiscussReplyView drv_reply;
	private Button discuss_new;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss_detail);
		mContext = this;
		clazz = Global.curClazz;
		course = Global.curCourse;
		discuss = (Discuss) getIntent().getSerializableExtra(EXTRA_DISCUSS);
		// If any of the three is missing, the screen closes before any view is bound, so the code
		// after this check can use discuss without testing it.
		if (null == clazz || null == discuss || null==course) {
			finish();
		} else {
			
			drv_reply=(DiscussReplyView) findViewById(R.id.drv_reply);
			drv_reply.setListener(this);
			drv_reply.setDiscuss(discuss);
			
			discuss_new=(Button) findViewById(R.id.discuss_new);
			
			listView = (ExpandableListView) findViewById(R.id.listView);
			// The header is added before setAdapter, because on older platform versions
			// addHeaderView throws once an adapter is set.
			addHeader();
			adapter = new DiscussDetailAdapter(this);
			adapter.setDiscussReplyListener(this);
			listView.setAdapter(adapter);
			// Consuming every group click stops groups from collapsing, so together with
			// expandList all second-level replies stay visible.
			listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
						long id) {
					return true;
				}
			});
			
			discuss_new.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DiscussDetailActivity.this, DiscussNewActivity.class);
					startActivity(intent);
				}
			});
			
			load();
		}
	}

	private void addHeader() {
		View header = LayoutInflater.from(this).inflate(R.layout.item_discuss_detail_header, null);
		hoder = new Hoder();
		hoder.initViews(header);
		// The avatar URL is filled in from the template with the creator's chaoxingid; when
		// Global.isASystem is set, the base prefix is swapped for the alternate base. The adapter
		// builds reply avatars the same way.
		String iconUrl = String.format(ApiConstants.URL_MOOC_USER_IMAGE, discuss.chaoxingid);
		if (Global.isASystem) {
			iconUrl = iconUrl.replace(FyConstantModule.URL_MOOC_BASE, FyConstantModule.URL_MOOC_BASE_A);
		}
		hoder.icon.setImageUrl(iconUrl, R.drawable.default_head);
		// A role of 1 gets the "[老师]" suffix after the creator's name.
		if (discuss.role == 1) {
			hoder.creator.setText(discuss.creatorname + "[老师]");
		} else {
			hoder.creator.setText(discuss.creatorname);
		}
		hoder.createTime.setText(DateUtils.getDateTimeStr(discuss.createtime));
		hoder.title.setText(discuss.title);
		// The body is HTML, so it is rendered in a WebView with about:blank as its base instead of
		// as plain text.
		hoder.wv_content.loadDataWithBaseURL("about:blank", discuss.content, "text/html", "utf-8", null);
		hoder.support.setText(discuss.praisecount + "");
		hoder.reply.setText(discuss.replycount + "");
		hoder.support.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickSupport();
			}
		});
		hoder.reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null rootid means the reply targets the topic itself, while the adapter passes
				// a reply's id to answer that reply instead.
				showReplyView(discuss, null, 0);
			}
		});
		// Tapping anywhere on the header closes the reply box and its keyboard.
		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hiddenReplyView();
			}
		});

		listView.addHeaderView(header);
	}

	@Override
	protected void loadSuccess(int pos, Discuss result) {
		// The result feeds only the adapter, so the header keeps showing the intent's Discuss and
		// only replycount is copied across. For example, 3 loaded replies set the button to "3",
		// and a null replyList sets it to "0".
		adapter.setDiscuss(result);
		adapter.notifyDataSetChanged();
		expandList();
		if (null == result.replyList) {
			discuss.replycount = 0;
		} else {
			discuss.replycount = result.replyList.size();
		}
		hoder.reply.setText(discuss.replycount + "");
	}

	@Override
	protected Discuss doInBackground(int pos) {
		return Api.discussDetail(this, discuss);
	}

	@Override
	public void sendSuccess() {
		hiddenReplyView();
		load();
		hoder.reply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reply1, 0, 0, 0);
		hoder.reply.setTextColor(getResources().getColor(R.color.green_num));
	}

	@Override
	public void sendFail() {

	}

	/**
	 * Caches the header's child views, looked up once in addHeader.
	 */
	private class Hoder {

		private WebView wv_content;
		private CircleAsyncImageView icon;
		private TextView creator;
		private TextView createTime;
		private TextView title;
		private Button support;

		private TextView content;
		private Button reply;

		public void initViews(View convertView) {
			icon = (CircleAsyncImageView) convertView.findViewById(R.id.icon);
			creator = (TextView) convertView.findViewById(R.id.tv_creator);
			createTime = (TextView) convertView.findViewById(R.id.tv_time);
			title = (TextView) convertView.findViewById(R.id.tv_title);
			content = (TextView) convertView.findViewById(R.id.tv_content);
			support = (Button) convertView.findViewById(R.id.btn_support);
			reply = (Button) convertView.findViewById(R.id.btn_reply);
			wv_content = (WebView) convertView.findViewById(R.id.wv_content);
			convertView.setTag(this);
		}

	}

	/**
	 * Runs after every load. When the count is 0 the loop does nothing.
	 */
	public void expandList() {
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	public void showReplyView(Discuss discuss, String rootid, int position) {
		drv_reply.focus();
		drv_reply.setRootid(rootid);
		drv_reply.setVisibility(View.VISIBLE);
		InputMethodManager im=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.showSoftInput(drv_reply.et_reply, 0);
	}
	
	
	@Override
	public void hiddenReplyView(){
		// Clearing the draft means the next time the box opens it starts empty.
		drv_reply.et_reply.setText("");
		drv_reply.setVisibility(View.GONE);
		InputMethodManager im=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(drv_reply.et_reply.getApplicationWindowToken(),0);
	}

	private void clickSupport() {
		// Closes any open reply box, then sends the praise request off the UI thread. The result
		// is posted back through handler, which was created on the UI thread, so the view updates
		// run on the main thread.
		hiddenReplyView();
		new Thread() {
			public void run() {
				final boolean isSuccess = Api.discussAddPraise(DiscussDetailActivity.this, discuss.id, handler);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (isSuccess) {
							// Every successful request adds one to the count, but the icon, colour
							// and curUserPraise change only the first time, while curUserPraise is
							// 0. For example, a count of 5 becomes 6 and the icon turns green if
							// the user had not praised before.
							discuss.praisecount++;
							if(discuss.getCurUserPraise() == 0){
								discuss.setCurUserPraise(1);
								hoder.support.setCompoundDrawablesWithIntrinsicBounds(R.drawable.support1, 0, 0, 0);
								hoder.support.setTextColor(getResources().getColor(R.color.green_num));
							}
							hoder.support.setText(discuss.praisecount + "");
						}
					}
				});
			}
		}.start();
	}
	

	@Override
	public void onBackPressed() {
		// Back first closes an open reply box, and only a second press leaves the screen.
		if(drv_reply.getVisibility()==View.VISIBLE){
			hiddenReplyView();
		}else {
			super.onBackPressed();
		}
	}
}
