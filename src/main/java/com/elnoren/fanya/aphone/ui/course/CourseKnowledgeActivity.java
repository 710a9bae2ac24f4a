package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.HttpUtils;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.android.common.widget.FragmentPagerActivity;
import com.android.common.widget.FragmentPagerHost;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.discuss.MyClassDiscussActivity;
import com.elnoren.fanya.aphone.ui.discuss.MyClassDiscussFragment;
import com.elnoren.fanya.aphone.ui.notice.StudentNoticeActivity;
import com.elnoren.fanya.aphone.ui.notice.TeacherNoticeFragment;
import com.elnoren.fanya.aphone.ui.webapp.WebAppActivity;
import com.elnoren.fanya.aphone.view.AsyncImageView;
import com.elnoren.fanya.common.FyConstantModule;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.http.ApiConstants;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Site;

import java.util.Timer;

/**
 * 课程知识学习
 */
public class CourseKnowledgeActivity extends FragmentPagerActivity implements AdapterView.OnItemClickListener {
	public static final String EXTRA_FROM = "from";
	public static final int FROM_MY_CLAZZ = 1;
	public static final int FROM_OPEN_COURSE = 2;
	public static final int FROM_SCHOOL_COURSES = 3;

	private FragmentPagerHost tHost;
	private MenuAdapter menuAdapter;
	private PopupWindow menuPopup;// 显示菜单
	private int[] menuItems;// 菜单项字符串id
	private TextView tv_courseTitle;
	private AsyncImageView aiv_cover;
	private TextView tv_course_creator;
	private TextView tv_class;
	private LinearLayout job_unfinish_tip;
	private TextView tv_job_unfinish_count;
	private Button btn_menu;
	private Timer timer;
	private Loader loader;
	private Boolean isTeacher;
	private Context mContext;
	private boolean hasUnread = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_knowledge);
		mContext = this;
		if (Global.curCourse == null) {
			finish();
			return;
		}
		isTeacher = "1".equals(MoocConfig.getUser(this).roleid);
		tHost = getPagerHost();

		initViews();
		tv_courseTitle.setText(Global.curCourse.name);
		String imgUrl = Global.curCourse.imageurl;
		if (!TextUtils.isEmpty(imgUrl)) {
			imgUrl = imgUrl.replace("/origin/", "/340_202c/");
		}
		aiv_cover.setImageUrl(imgUrl);
		tv_course_creator.setText(Global.curCourse.teacherfactor);
		initListeners();

		if (isTeacher) {
			tv_class.setVisibility(View.VISIBLE);
			tv_class.setText("班级：" + Global.curClazz.name);
			if (Global.isASystem) {
				menuItems = new int[] { R.string.intro, R.string.statistics };
			} else {
				menuItems = new int[] { R.string.intro, R.string.work, R.string.statistics };
			}
			tHost.addPager(tHost.newPagerSpec("PagerSpec1").setIndicator(createIndicator(getString(R.string.discuss))).setContent(new MyClassDiscussFragment(null)));
			tHost.addPager(tHost.newPagerSpec("PagerSpec2").setIndicator(createIndicator(getString(R.string.mooc_notice2))).setContent(new TeacherNoticeFragment()));
		} else {
			if (Global.isASystem) {
				menuItems = new int[] { R.string.intro, R.string.mooc_notice2, R.string.statistics };
			} else {
				menuItems = new int[] { R.string.intro, R.string.mooc_notice2, R.string.work, R.string.statistics };
			}
			tHost.addPager(tHost.newPagerSpec("PagerSpec1").setIndicator(createIndicator(getString(R.string.knowledge))).setContent(new CourseKnowledgeFragment()));
			tHost.addPager(tHost.newPagerSpec("PagerSpec2").setIndicator(createIndicator(getString(R.string.discuss))).setContent(new MyClassDiscussFragment(null)));
		}
		menuAdapter = new MenuAdapter();
	}

	public void showUnfinishedJobCounts() {
		if (Global.curClazz == null) {
			job_unfinish_tip.setVisibility(View.GONE);
		} else {
			if (Global.curCourse.unfinishedJobcount <= 0) {
				job_unfinish_tip.setVisibility(View.GONE);
			} else {
				job_unfinish_tip.setVisibility(View.VISIBLE);
				tv_job_unfinish_count.setText(new StringBuilder().append(Global.curCourse.unfinishedJobcount).toString());
			}
		}
	}

	private void initViews() {
		tv_courseTitle = (TextView) findViewById(R.id.tv_course_title);
		aiv_cover = (AsyncImageView) findViewById(R.id.aiv_cover);
		tv_course_creator = (TextView) findViewById(R.id.tv_course_creator);
		btn_menu = (Button) findViewById(R.id.btn_menu);
		tv_class = (TextView) findViewById(R.id.tv_class);
		job_unfinish_tip = (LinearLayout) findViewById(R.id.job_unfinish_tip);
		tv_job_unfinish_count = (TextView) findViewById(R.id.tv_job_unfinish_count);
	}

	private void initListeners() {
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
	}

	protected void onResume() {
		super.onResume();
		String ut;
		if (isTeacher) {
			ut = "t";
		} else {
			ut = "s";
		}

		if (Global.curClazz == null) {
			return;
		}
		loader = new Loader();
		loader.execute(((Course) Global.curCourse).id, ((Clazz) Global.curClazz).id, ut);
	}

	public void showDiscuss() {
		Intent intent = new Intent(this, MyClassDiscussActivity.class);
		startActivity(intent);
	}

	private void showNote() {
		Intent intent = new Intent(this, CourseNoteActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Global.curClazz = null;
		Global.curCourse = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
		} else {
			showMenu();
		}
		return true;
	}

	private View createIndicator(String mLabel) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tabIndicator = inflater.inflate(R.layout.course_tab_indicator, getPagerHost().getPagerWidget(), false);
		TextView tv = (TextView) tabIndicator.findViewById(R.id.title);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tv.setText(mLabel);
		return tabIndicator;
	}

	private void showMenu() {
		if (menuPopup == null) {
			initMenuPopup();
		}
		menuPopup.setFocusable(true);
		menuPopup.showAsDropDown(btn_menu, 1, 5);
	}

	private void initMenuPopup() {
		View menuView = getLayoutInflater().inflate(R.layout.popup_course_menu, null);
		ListView lv_menu = (ListView) menuView.findViewById(R.id.lv_menu);
		lv_menu.setAdapter(menuAdapter);
		lv_menu.setOnItemClickListener(this);
		lv_menu.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean b = false;
				if (keyCode == KeyEvent.KEYCODE_MENU && menuPopup.isShowing()) {
					menuPopup.dismiss();
					b = true;
				}
				return b;
			}
		});
		menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPopup.setOutsideTouchable(true);
		menuPopup.setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (id == R.string.intro) {
			Intent intent = new Intent(this, WebAppActivity.class);
			intent.putExtra("title", getString(R.string.intro));
			String url = String.format(ApiConstants.URL_COURSE_INTRO, ((Course) Global.curCourse).id);
			if (Global.isASystem) {
				url = url.replace(FyConstantModule.URL_MOOC_BASE, FyConstantModule.URL_MOOC_BASE_A);
			}
			intent.putExtra("url", url);
			startActivity(intent);
			menuPopup.dismiss();
		} else if (id == R.string.note) {
			Intent intent = new Intent(this, CourseNoteActivity.class);
			startActivity(intent);
			menuPopup.dismiss();
		} else if (id == R.string.statistics) {
			Intent intent = new Intent(this, WebAppActivity.class);
			intent.putExtra("title", getString(R.string.statistics));
			String url;
			String userId = MoocConfig.getUserid(this);
			if (isTeacher) {
				if (Global.isASystem) {
					url = String.format("http://mooc.service.example/phone/getphonetj?courseId=%s&classId=%s&schoolid=%s", ((Course) Global.curCourse).id, ((Clazz) Global.curClazz).id, ((Site) MoocConfig.getSchool(this)).id);
				} else {
					url = String.format("http://ptr.service.example/phone/getphonetjs?courseId=%s&classId=%s&schoolid=%s", ((Course) Global.curCourse).id, ((Clazz) Global.curClazz).id, ((Site) MoocConfig.getSchool(this)).id);
				}
			} else {
				if (Global.isASystem) {
					url = String.format("http://mooc.service.example/phone/getphonetj?courseId=%s&classId=%s&schoolid=%s&userid=%s", ((Course) Global.curCourse).id, ((Clazz) Global.curClazz).id, ((Site) MoocConfig.getSchool(this)).id, userId);
				} else {
					url = String.format("http://ptr.service.example/phone/getphonetj?courseId=%s&classId=%s&schoolid=%s&userid=%s", ((Course) Global.curCourse).id, ((Clazz) Global.curClazz).id, ((Site) MoocConfig.getSchool(this)).id, userId);
				}
			}
			intent.putExtra("url", url);
			startActivity(intent);
			menuPopup.dismiss();
		} else if (id == R.string.mooc_notice2) {
			Intent intent = new Intent(this, StudentNoticeActivity.class);
			startActivity(intent);
			menuPopup.dismiss();
		} else if (id == R.string.work) {
			Intent intent = new Intent(this, WebAppActivity.class);
			intent.putExtra("title", getString(R.string.work));
			String url;
			String userId = MoocConfig.getUserid(this);
			String enc = HttpUtils.getCourseEncode();
			if (isTeacher) {
				url = "http://ptr.service.example/android/simulateLogin?courseId=%s&classId=%s&schoolId=%s&userId=%s&ut=%s&enc=%s";
				url = String.format(url, ((Course) Global.curCourse).id, ((Clazz) Global.curClazz).id, ((Site) MoocConfig.getSchool(this)).id, userId, "t", enc);
			} else {
				url = "http://ptr.service.example/android/simulateLogin?courseId=%s&classId=%s&schoolId=%s&userId=%s&ut=%s&enc=%s";
				url = String.format(url, ((Course) Global.curCourse).id, ((Clazz) Global.curClazz).id, ((Site) MoocConfig.getSchool(this)).id, userId, "s", enc);
			}
			intent.putExtra("url", url);
			startActivity(intent);
			menuPopup.dismiss();
		}
	}

	private class Loader extends AsyncLoader<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = Api.getPushHomework(mContext, params[0], params[1], params[2]);
			} catch (Exception e) {
				LogUtils.e(e.toString(), e);
			}
			return result;
		}

		@Override
		protected boolean onPreExecute() {
			if (isFinishing()) {
				LogUtils.d("isFinishing()");
				return false;
			} else if (isRunning()) {
				LogUtils.d("isRunning");
				return false;
			} else if (!NetworkUtils.isNetworkAvailable(mContext)) {
				LogUtils.d("无网络");
				onPostExecute(null);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(String result) {
			loader = null;
			if ("0".equals(result) || result == null) {
				hasUnread = false;
				btn_menu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu, 0, 0, 0);
			} else {
				hasUnread = true;
				btn_menu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_unread, 0, 0, 0);
			}
		}
	}

	class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return menuItems.length;
		}

		@Override
		public String getItem(int position) {
			return getString(menuItems[position]);
		}

		@Override
		public long getItemId(int position) {
			return menuItems[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_course_menu, null);
			}
			if (position == parent.getChildCount()) {
				TextView tv_menu_item = (TextView) convertView.findViewById(R.id.tv_menu_item);
				ImageView iv_unread = (ImageView) convertView.findViewById(R.id.iv_unread);
				tv_menu_item.setText(menuItems[position]);
				if ("作业".equals(getResources().getString(menuItems[position]))) {
					if (hasUnread) {
						iv_unread.setVisibility(View.VISIBLE);
					} else {
						iv_unread.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}
	}
}
