/*
 * Shows one chapter of the current course as a horizontal pager of cards, with a blank page before
 * and after them; swiping onto either blank page moves to the previous or next chapter in
 * Global.curCourse.chapterList. Loader fetches the chapter in the background and loadSuccess
 * builds the pages, while changeKnowledge, toNextKnowledge and toPrevKnowledge keep walking in the
 * current direction past locked or card-less chapters, using pos, toNext and startMovePos as
 * shared state. Meanwhile PageOnlineThread polls the server every minute and forces the screen
 * closed when another client takes over. A content observer and a broadcast receiver follow the
 * latest DownloadManager download in a progress dialog and open the file when it completes.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.content.HttpAsyncLoader;
import com.android.common.utils.DownloadUtils;
import com.android.common.utils.FileUtils;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.android.common.widget.FragmentPagerActivity;
import com.android.common.widget.FragmentPagerHost;
import com.android.common.widget.LoadingView;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeFragment;
import com.elnoren.fanya.aphone.ui.discuss.MyClassDiscussActivity;
import com.elnoren.fanya.aphone.ui.webapp.WebAppActivity;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.http.ApiResult;
import com.elnoren.fanya.common.model.Card;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.DownloadBean;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;
import com.elnoren.fanya.common.model.Note;
import com.gartetor.util.DisplayUtil;

public class KnowledgePagerActivity extends FragmentPagerActivity implements LoadingView.OnRetryListener, View.OnClickListener {
	/*
	 * 1.章节列表点击章节后传来的章节id
	 * 2.在切换上下章节时,如果是锁定章节就一直往前或者往后滑动,mChapterId也会跟着变化成最终的章节id
	 */
    public static String chapterId;
	/**
	 * Id of the chapter being shown or loaded; Loader reads it on its background thread, and
	 * changeKnowledge replaces it before each reload.
	 */
	private String mChapterId;
	private String courseId;
	private String clazzid;
	/**
	 * Index of the current chapter in Global.curCourse.chapterList, or -1 when the id was not
	 * found.
	 */
	public int pos = -1;
	//切换到下一章节还是上一章节，true为下一章节,false为上一章节
	private boolean toNext = true;
	/**
	 * True from load() until loadSuccess has built the pages of a displayable chapter;
	 * onPageSelected ignores selections meanwhile, so page changes caused by clearing and adding
	 * pages don't start another chapter switch.
	 */
	private boolean loading = false;
	//在锁章节情况下往前是滑或者往后滑是记录最初是从哪一章节前滑或者后滑的
	private int startMovePos = -1;
	private boolean isSelectCourse = false;
	
	/**
	 * Last loaded chapter; while non-null, Loader.onPreExecute renders it again instead of
	 * fetching, so every switch must null it first.
	 */
	private Knowledge chapter;
	private Loader loader;
	private LoadingView loadingView;
	private Handler handler = new Handler();
	private FragmentPagerHost tHost;
	private PageOnlineThread pageOnlineThread;
	
	private BroadcastReceiver bcr;
	private DownloadManager dowanloadmanager;
	private DownloadChangeObserver downloadObserver;
	private ProgressDialog proDialog;
	/**
	 * Observed so that any change to this app's downloads triggers queryDownloadStatus.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

	//widget
	private TextView chapter_title;
	private ViewGroup chapter_tab_bar;
	private Button btn_discuss;
	private Button btn_note;
	private Button btn_contact_customer_service;

	private HorizontalScrollView hsv_tab_widget;
	/**
	 * Width of one tab indicator, set by loadSuccess before the card tabs are created;
	 * onPageSelected also uses it to scroll the tab strip.
	 */
	private int tab_item_width = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_pager);
		// Every chapter lookup below reads Global.curCourse, so without a course the screen closes
		// at once.
		if (Global.curCourse == null) {
			finish();
			return;
		}
		tHost = getPagerHost();
		// The static chapterId is set by the caller before starting, and it is cleared in
		// onDestroy when the activity is finishing.
		mChapterId = chapterId;
		// Lock checks and study submission only apply when a class is set and the course is marked
		// selected.
		isSelectCourse = Global.curClazz != null && ((Course) Global.curCourse).isSelected();
		pos = getKnowledgePosById(mChapterId);
		injectViews();
		initLisenter();
		// 注册下载广播
		dowanloadmanager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		registerBroadcastReceiver();
		downloadObserver = new DownloadChangeObserver(handler);
        getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
		// Unselected courses send an empty class id to every API call and note.
		if (!isSelectCourse) {
			clazzid = "";
		} else {
			clazzid = ((Clazz) Global.curClazz).id;
		}
		this.courseId = ((Course) Global.curCourse).id;
		
		// Index 1 is where loadSuccess puts the first card, right after the blank lead page.
		chapter_tab_bar.setVisibility(View.GONE);
		setDefaultPager(1);
		load();
		// Visit statistics are reported once per creation, off the UI thread.
		new Thread(new VisitThread()).start();
	}

	// 访问统计
	public class VisitThread implements Runnable {
		@Override
		public void run() {
			Api.getVisitStatistics(KnowledgePagerActivity.this, courseId, clazzid);

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only one poller runs; the home key, onStop when finishing and onDestroy all null it, so
		// a later onStart starts a fresh one.
		if (pageOnlineThread == null) {
			pageOnlineThread = new PageOnlineThread();
			pageOnlineThread.start();
		}
	}

	@SuppressLint("NewApi")
	private void injectViews() {
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		chapter_title = (TextView) findViewById(R.id.chapter_title);
		chapter_tab_bar = (ViewGroup) findViewById(R.id.chapter_tab_bar);
		
		proDialog = new ProgressDialog(this);
		proDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		proDialog.setMessage(getString(R.string.doc_loading));
		// The kilobyte format pairs with the division by 1024 in queryDownloadStatus on the same
		// API levels.
		if (Build.VERSION.SDK_INT > 10) {
			proDialog.setProgressNumberFormat("%1dK/%2dK");
		}
		
		btn_discuss = (Button) findViewById(R.id.btn_discuss);
		btn_note = (Button) findViewById(R.id.btn_note);
		btn_contact_customer_service = (Button) findViewById(R.id.btn_contact_customer_service);
		hsv_tab_widget = (HorizontalScrollView) findViewById(R.id.hsv_tab_widget);
	}

	private void initLisenter() {
		loadingView.setOnRetryListener(this);
		
		tHost.setOnPagerChangedListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (loading) {
					return;
				}
				// Page 0 and the last page are the blank pages added around the cards, so landing
				// on either means leaving this chapter.
				if (position == 0) {
					//上一节
					toPrevKnowledge();
				} else if (position == tHost.getPagerCount() - 1) {
					//下一节
					toNextKnowledge();
				}
				// Keeps the selected tab near the left edge: with 360 px tabs, position 4 scrolls
				// the strip to 720 px, two tabs in.
				hsv_tab_widget.scrollTo((position - 2) * tab_item_width, 0);
			}
			@Override		
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		btn_discuss.setOnClickListener(this);
		btn_note.setOnClickListener(this);
		btn_contact_customer_service.setOnClickListener(this);
	}

	class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
        	queryDownloadStatus();
        }

    }

	/**
	 * Reads the state of the download with id DownloadUtils.lastDownloadId; a negative id means
	 * there is nothing to follow. Both the observer and the completion broadcast call it, so it
	 * may run several times for one state.
	 */
	private void queryDownloadStatus() {
		if (DownloadUtils.lastDownloadId >= 0) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(DownloadUtils.lastDownloadId);
			Cursor cursor = dowanloadmanager.query(query);
			if (cursor != null && cursor.moveToFirst()) {
				int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				int titleIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
				int fileSizeIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				int bytesDLIdx = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
				String title = cursor.getString(titleIdx);
				int fileSize = cursor.getInt(fileSizeIdx);
				int bytesDL = cursor.getInt(bytesDLIdx);
				StringBuilder sb = new StringBuilder();
				sb.append(title).append("\n");
				sb.append("Downloaded ").append(bytesDL).append(" / ").append(fileSize);
				Log.d("tag", sb.toString());
				switch (status) {
				case DownloadManager.STATUS_PAUSED:
					Log.v("tag", "STATUS_PAUSED");
					break;
				case DownloadManager.STATUS_PENDING:
					Log.v("tag", "STATUS_PENDING");
					break;
				case DownloadManager.STATUS_RUNNING:
					Log.v("tag", "STATUS_RUNNING");
					if (Build.VERSION.SDK_INT > 10) {
						// Shows kilobytes: a 2,048,000-byte file gives a maximum of 2000 and
						// progress in the same unit.
						fileSize = fileSize / 1024;
						bytesDL = bytesDL / 1024;
					}
					proDialog.setMax(fileSize);
					proDialog.setProgress(bytesDL);
					if (!proDialog.isShowing()) {
						proDialog.show();
					}
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					Log.v("tag", "下载完成");
					proDialog.dismiss();
					// DownloadUtils supplies the saved type and path for this download id so
					// FileUtils can open the finished file.
					DownloadBean downloadBean = DownloadUtils.downloadOver(DownloadUtils.lastDownloadId);
					FileUtils.openFile(this, downloadBean.fileType, downloadBean.filePath);
					break;
				case DownloadManager.STATUS_FAILED:
					Log.v("tag", "STATUS_FAILED");
					Toast.makeText(this, R.string.doc_load_fail, Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void registerBroadcastReceiver() {
		IntentFilter inf = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// The same receiver also hears system-dialog closing, which is how the home key is
		// detected.
		inf.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		bcr = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
					String SYSTEM_REASON = "reason";
					String SYSTEM_HOME_KEY = "homekey";
					String reason = intent.getStringExtra(SYSTEM_REASON);
					// Only the "homekey" reason stops the online poller; dropping the reference
					// lets onStart start a new one when the user returns.
					if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
						//表示按了home键,程序到了后台
						Log.d("KnowledgePagerActivity", "homeKey press");
						if (pageOnlineThread != null && pageOnlineThread.isAlive()) {
							pageOnlineThread.finish = true;
							pageOnlineThread.interrupt();
						}
						pageOnlineThread = null;
					}
				} else {
					queryDownloadStatus();
				}
			}
		};
		registerReceiver(bcr, inf);
	}
	
	/**
	 * Builds one tab label, inflated without attaching it so the pager host can add it itself, and
	 * sized to tab_item_width so up to three tabs fill the screen.
	 */
	private View createIndicator(String mLabel){
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        
        final View tabIndicator = inflater.inflate(R.layout.chapter_tab_indicator,
                getPagerHost().getPagerWidget(), false);
        
        final TextView tv = (TextView) tabIndicator.findViewById(R.id.title);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv.setText(mLabel);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tab_item_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        tabIndicator.setLayoutParams(layoutParams);
        return tabIndicator;
    }

	@Override
	public void onBackPressed() {
		// Pages and the cached chapter are dropped before the activity leaves.
		tHost.clearAllPagers();
		chapter = null;//置空
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("KnowledgePagerActivity", "onSaveInstanceState");
	}

	@Override
	protected void onStop() {
		if (pageOnlineThread != null && pageOnlineThread.isAlive()) {
			// A stop that isn't finishing leaves the poller running; the home-key case is handled
			// by the receiver instead.
			if (isFinishing()) {
				pageOnlineThread.finish = true;
				pageOnlineThread.interrupt();
				pageOnlineThread = null;
			}
		}
		super.onStop();
		Log.d("KnowledgePagerActivity", "onStop");
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
		// that is caught and only printed.
		try {
			unregisterReceiver(bcr);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		if (downloadObserver != null) {
			getContentResolver().unregisterContentObserver(downloadObserver);
		}
		if (pageOnlineThread != null) {
			pageOnlineThread.finish = true;
			pageOnlineThread.interrupt();
			pageOnlineThread = null;
		}
		super.onDestroy();
		mChapterId = null;
		if (isFinishing()) {
			chapterId = null;
		}
	}

	private void load() {
		// Set before the fetch so that page selections made while pages are rebuilt are ignored.
		loading = true;
		if (loader == null) {
			loader = new Loader(this);
			loader.setLoadingView(loadingView);
		}
		loader.execute();
	}

	private class Loader extends HttpAsyncLoader<Void, Void, Knowledge> {

		public Loader(Context context) {
			super(context);
		}

		@Override
		protected Knowledge doInBackground(Void... params) {
			try {
				if (mChapterId != null) {
					// Publishes the chapter being opened to CourseKnowledgeFragment before
					// fetching its profile.
					CourseKnowledgeFragment.curKnowledgeId = mChapterId;
					Knowledge knowledge = Api.chapterProfile(KnowledgePagerActivity.this, mChapterId);
					if (mChapterId != null && knowledge != null) {
						// Study progress is submitted only for selected courses and only when the
						// profile came back.
						if (isSelectCourse) {
							Api.submitStudy(KnowledgePagerActivity.this, clazzid, ((Course) Global.curCourse).id, mChapterId);
						}
					}
					return knowledge;
				}
			} catch (Exception e) {
				// Any failure falls through to null, which onPostExecute treats as a load error.
				LogUtils.e(e.toString(), e);
			}
			return null;
		}
		
		@Override
		protected boolean onPreExecute() {
			super.onPreExecute();
			// With a cached chapter the pages are rebuilt from it and false is returned; true
			// means a fetch is needed.
			if (chapter != null) {
				LogUtils.d("数据已加载");
				loadingView.loadBegin();
				loadSuccess(chapter);
				return false;
			} else {
				return true;
			}
		}

		@Override
		protected void onPostExecute(Knowledge result) {
			if (result != null) {
				LogUtils.d("成功："+result);
				loadSuccess(result);
				return;
			} else {
				LogUtils.d("失败");
			}

			// Picks the error: a finishing activity only logs, no network shows the network error,
			// anything else shows the data error.
			if (context instanceof Activity && ((Activity) context).isFinishing()) {
				LogUtils.d("isFinishing()");
			} else if (!NetworkUtils.isNetworkAvailable(context)) {
				errorNetwork();
			} else {
				loadErrorData();
			}
		}

		@Override
		protected void loadSuccess(Knowledge result) {
			chapter = result;
			// Chapters with layer 1 or less have no cards to show, so they are skipped in the
			// current direction; startMovePos records where the skip began, e.g. swiping next from
			// chapter 4 onto such a chapter 5 stores 4 and moves on to 6.
			if (chapter.layer <= 1) {
				if (startMovePos == -1) {
					startMovePos = pos;
				}
				if (toNext) {
					toNextKnowledge();
				} else {
					toPrevKnowledge();
				}
			} else {
				//重置为-1
				startMovePos = -1;
				
				// Cards are numbered from 1 in their tab labels and cardIndex.
				int index = 1;

				//一般卡片集合为空的话就无法继续往后切,无法往前滑,但是此处添加一个空白的卡片解决这个问题
				tHost.addPager(tHost.newPagerSpec("firstCard")
						.setIndicator(createIndicator("firstCard"))
						.setContent(new BlankCardFragment()), true);
				// Tab width: a 1080 px screen with 2 cards gives 540 px tabs; with 5 cards it
				// gives 360 px, three tabs per screen.
				if (chapter.cardList != null && !chapter.cardList.isEmpty()) {
					int screenWidth = DisplayUtil.getScreenWidthInPx(context);
					if (chapter.cardList.size() <= 3) {
						tab_item_width = screenWidth / chapter.cardList.size();
					} else {
						tab_item_width = screenWidth / 3;
					}
					
				
					for (Card card : chapter.cardList) {
						card.cardIndex = index;
						card.knowledgeTitile = chapter.name;
						// Each page tag joins the chapter id with the card's order.
						tHost.addPager(
								tHost.newPagerSpec(mChapterId + card.cardorder)
								.setIndicator(createIndicator(index + " " + card.title))
								.setContent(new CardContentFragment(card, clazzid, ((Course) Global.curCourse).id)));
						index++;
					}
				} else {
					// A chapter without cards gets one blank middle page so there is still a page
					// between the two chapter-switch pages.
					tHost.addPager(tHost.newPagerSpec("blankCard")
							.setIndicator(createIndicator("blankCard"))
							.setContent(new BlankCardFragment()));
					chapter_tab_bar.setVisibility(View.GONE);
					viewLoadingView(false);
				}
				// The chapter number label comes from the course list at pos, not from the fetched
				// profile.
				String indexString = Global.curCourse.chapterList.get(pos).label;
				chapter.label = indexString;
				tHost.addPager(tHost.newPagerSpec("lastCard")
				.setIndicator(createIndicator("lastCard"))
				.setContent(new BlankCardFragment()), true);
				
				// Three pages means only the two blank ends plus one card, e.g. 1 card gives 3
				// pages and no tab bar, while 2 cards give 4 pages and show it.
				if(tHost.getPagerCount() <= 3){
					chapter_tab_bar.setVisibility(View.GONE);
				}else{
					chapter_tab_bar.setVisibility(View.VISIBLE);
				}
				
				// Both directions land on index 1, the first card or the blank middle page.
				if (toNext) {
					tHost.setCurrentPager(1);
				} else {
					tHost.setCurrentPager(1);
				}

				String title = indexString + " " + chapter.name;
				chapter_title.setText(title);
				// Navigation by swiping is re-enabled only once the new pages are in place.
				loading = false;
			}
		}
	}

	public void viewLoadingView(boolean isShow) {
		if (loadingView != null) {
			if (!isShow) {
				loadingView.loadEnd(true, null);
			} else {
				loadingView.loadBegin();
			}
		}
	}

	@Override
	public void retry() {
		load();
	}

	/**
	 * 根据章节id获取其在章节list里的位置
	 * 
	 * @param chapterId 章节id
	 * @return 位置
	 */
	public int getKnowledgePosById(String chapterId) {
		// Linear search over the chapter list; a null or blank id, a missing list or no match
		// gives -1.
		if (chapterId == null || "".equals(chapterId.trim()) || Global.curCourse.chapterList == null) {
			return -1;
		}
		for (int i = 0; i < Global.curCourse.chapterList.size(); i++) {
			Knowledge chapter = Global.curCourse.chapterList.get(i);
			if (chapterId.equals(chapter.id)) {
				return i;
			}
		}
		return -1;
	}

	public void toNextKnowledge() {
		if (Global.curCourse == null) {
			return;
		}
		// At the last chapter: startMovePos -1 is a plain swipe past the end, so the pager snaps
		// back to the last card. -2 means a skip already turned back once, so it stops with a
		// message. Any other value means a skip over unusable chapters ran off the end, so it
		// reverses and restarts from where it began.
		if (pos == Global.curCourse.chapterList.size() - 1) {
			// 最后一章，不添加
			if (startMovePos == -1 || startMovePos == -2) {
				if (startMovePos == -2) {
					Toast.makeText(this, R.string.noCanUsedCard, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.isLastCard, Toast.LENGTH_SHORT).show();
					tHost.setCurrentPager(tHost.getPagerCount() - 2);
				}
			} else {
				Toast.makeText(this, R.string.isLastCard, Toast.LENGTH_SHORT).show();
				this.toNext = false;
				changeAfterUpdateStatus(startMovePos);
				// Set after the reversed call so that reaching the other end reports that no
				// usable chapter exists instead of bouncing between the ends.
				startMovePos = -2;
			}
		} else {
			this.toNext = true;
			changeAfterUpdateStatus(pos + 1);
		}

	}

	/**
	 * Mirrors toNextKnowledge for the first chapter; a plain swipe before it snaps back to page 1,
	 * the first card.
	 */
	public void toPrevKnowledge() {
		if (Global.curCourse == null) {
			return;
		}
		if (pos == 0) {
			// 第一章，不添加
			if (startMovePos == -1 || startMovePos == -2) {
				if (startMovePos == -2) {
					Toast.makeText(this, R.string.noCanUsedCard, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.isFirstCard, Toast.LENGTH_SHORT).show();
					tHost.setCurrentPager(1);
				}
			} else {
				Toast.makeText(this, R.string.isFirstCard, Toast.LENGTH_SHORT).show();
				this.toNext = true;
				changeAfterUpdateStatus(startMovePos);
				startMovePos = -2;
			}
		} else {
			this.toNext = false;
			changeAfterUpdateStatus(pos - 1);
		}
	}

	public void changeAfterUpdateStatus(final int pageNo) {
		// Unselected courses have no locks, so the switch happens directly.
		if (!isSelectCourse) {
			changeKnowledge(pageNo);
		} else {
			final Knowledge knowledge = Global.curCourse.chapterList.get(pageNo);
			if (knowledge.getShowStatus() != KnowledgeShowStatus.LOCK) {
				changeKnowledge(pageNo);
			} else {
				// For a locked chapter the course statuses are refreshed on a background thread
				// with up to three attempts, stopping at the first call that doesn't throw, and
				// the same Knowledge object's status is checked again on the UI thread.
				new Thread() {
					@Override
					public void run() {
						if (Global.curCourse != null) {
							for (int i = 0; i < 3; i++) {
								try {
									Api.updateStatus(KnowledgePagerActivity.this, Global.curCourse, clazzid);
									break;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									
									// A chapter that still has cards and stays locked is refused
									// and the pager returns to the first card; otherwise the
									// switch goes ahead.
									if (knowledge.layer > 1 && knowledge.getShowStatus() == KnowledgeShowStatus.LOCK) {
										Toast.makeText(KnowledgePagerActivity.this, R.string.knowledge_is_lock, Toast.LENGTH_SHORT).show();
										tHost.setCurrentPager(1);
									} else {
										changeKnowledge(pageNo);
									}
								}
							});
						}
					}
				}.start();
			}
		}
	}

	public void changeKnowledge(int pageNo) {
		if (Global.curCourse == null) {
			return;
		}
		// pos moves before the lock check, so toNextKnowledge and toPrevKnowledge continue from
		// the locked chapter.
		pos = pageNo;
		Knowledge knowledge = Global.curCourse.chapterList.get(pos);
		if (knowledge.getShowStatus() == KnowledgeShowStatus.LOCK && isSelectCourse) {
			// Only the first locked chapter of a walk records where the walk began.
			if (startMovePos == -1) {
				startMovePos = pos;
			}
			if (toNext) {
				toNextKnowledge();
			} else {
				toPrevKnowledge();
			}
		} else {
			// 重新获取新的章节的卡片集合数据
			mChapterId = Global.curCourse.chapterList.get(pos).id;
			// Clearing the pages and the cached chapter forces Loader to fetch the new chapter
			// rather than reuse the old one.
			tHost.clearAllPagers();//清空所有卡片
			chapter_tab_bar.setVisibility(View.GONE);
			chapter = null;//置空
			load();
			CourseKnowledgeFragment.change = false;
		}
	}

	/**
	 * 客户端登录控制
	 */
	public void clientExitCardpage() {
		// 结束视频播放
		sendBroadcast(new Intent("com.elnoren.fanya.aphone.bcr.close.video"));
		// The dialog cannot be cancelled, so the only way out is OK, which finishes the activity.
		new AlertDialog.Builder(this).setCancelable(false).setTitle(android.R.string.dialog_alert_title).setMessage(R.string.page_only_one_client)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create().show();
	}

	public class PageOnlineThread extends Thread {

		/**
		 * Set by the activity to end polling; interrupt() is called with it so a sleeping poll
		 * wakes early.
		 */
		public boolean finish = false;

		@Override
		public void run() {
			String version = null;
			// Up to three tries for a non-blank page version; without one, polling never starts.
			for (int i = 0; i < 3; i++) {
				if (finish) {
					return;
				}
				version = Api.getPageOnlineVersion(KnowledgePagerActivity.this);
				if (version != null && !"".equals(version.trim())) {
					break;
				}
			}
			if (version == null || "".equals(version.trim())) {
				return;
			}
			while (!finish) {
				ApiResult ar = Api.getPageOnlineStatus(KnowledgePagerActivity.this, version);
				// Checked again after the network call so a thread stopped during the request does
				// not show the exit dialog.
				if (finish) {
					return;
				}
				// A result with status false means this client may no longer view the page; the
				// dialog is posted to the UI thread and polling ends.
				if (ar != null && !ar.status) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							clientExitCardpage();
						}
					});
					return;
				}
				try {
					// One poll per minute; an interrupt only ends the sleep early, and the loop
					// condition then sees finish.
					Thread.sleep(1000 * 60);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return;
		}
	}

	public void publishDiscuss() {
		// Does nothing until a chapter has loaded.
		if (chapter != null) {
			Intent intent = new Intent(this, MyClassDiscussActivity.class);
			intent.putExtra("knowledgeId", chapter.id);
			startActivity(intent);
		}
	}

	public void editNote() {
		if (chapter != null) {
			Intent intent = new Intent(this, KnowledgeNoteActivity.class);
			Note note = new Note();
			note.clazzid = clazzid;
			note.courseid = courseId;
			// The note carries the class id, which is empty for unselected courses.
			note.knowledge = chapter;
			intent.putExtra("note", note);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_discuss) {
			publishDiscuss();
		} else if (v == btn_note) {
			editNote();
		} else if (v == btn_contact_customer_service) {
			// 联系客服
			Intent intent = new Intent(this, WebAppActivity.class);
			intent.putExtra("title", getString(R.string.contact_customer_service));
			String url;
			// Role id "1" opens the teacher help page; any other role gets the student page.
			if ("1".equals(MoocConfig.getUser(this).roleid)) {
				//老师
				url = "http://tb.53kf.com/webCompany.php?arg=YOUR_53KF_TEACHER_ID&style=1";
			} else {
				//学生
				url = "http://www2.53kf.com/webCompany.php?arg=YOUR_53KF_STUDENT_ID&style=1";
			}
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

}
