/*
 * Plays a series of audio episodes in a background service, loading the episode list a page at a
 * time through a PlayListLoader and letting bound clients drive it through MediaPlayerBinder. A
 * client sets the series id and loader, then calls resetPlayer, which reads the last played
 * episode from the SQLite DAO, works out its page and asks the loader for it; onPlayListOk appends
 * or prepends each page and, on the first load, starts the saved episode. SSAudioPlayer callbacks
 * feed progress, pause playback while buffering, retry once on error and advance on completion,
 * while stopPlayer writes the position back to the DAO. A phone-state listener and a broadcast
 * receiver for the PAUSE and PLAY actions, including the notification's button, pause and resume
 * playback.
 */
package com.elnoren.video.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.RemoteViews;

import com.elnoren.video.R;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.database.SqlitePlayListDao;
import com.elnoren.video.document.AudioActionModule;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.util.L;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AudioPlayerService extends Service implements
        SSAudioPlayer.SSMediaPlayerListener, PlayListLoader.LoadPlayListListener {

	/**
	 * Page size shared with the loader; the episode/index conversions and the page arithmetic in
	 * resetPlayer all assume every page holds exactly this many items.
	 */
	public static final int NUM_PER_PAGE = 50;
	// 播放方式，1 列表循环，2 单曲循环，3 顺序播放，4 单曲播放，5 随机播放
	private static final int PLAY_MODE_ALL_LOOP = 1;
	private static final int PLAY_MODE_SIGLE_LOOP = 2;
	private static final int PLAY_MODE_IN_TURN = 3;
	private static final int PLAY_MODE_SIGLE_ONCE = 4;
	private static final int PLAY_MODE_RANDOM = 5;

	public static final int TYPE_LOCAL = 0;
	public static final int TYPE_ONLINE = 1;
	public static final int TYPE_EXTERNAL = 2;

	public static final String Action = AudioPlayerService.class.getName();

	private Context context;

	private MediaPlayerBinder mBinder;
	private NotificationManager mNotificationManager;
	private SSAudioPlayer mediaPlayer;
	private SSVideoPlayListBean currentPlay; // 当前播放视频
	private int mediaTotalLength; // 媒体长度
	private int mCurrentProgress;// 当前播放位置（进度）
	private int mPlayMode = PLAY_MODE_IN_TURN;// 播放方式
	private boolean manualPaused = false;// 是否手动暂停
	/**
	 * Cleared by each start and set by onError, so every item gets one replay before the player is
	 * reset.
	 */
	private boolean retried; // the current item has been tried again after an error
	private String mSeriesId;// 当前播放视频的seriesId

	private int mCurrentEpisode;// 当前播放视频的集数
	private int mCurrentPage;// 当前加载的页数
	/**
	 * Together with mMaxPage this bounds the contiguous range of pages held in mPlayList; index 0
	 * of the list is always the first episode of mMinPage.
	 */
	private int mMinPage;// 已经加载的最小页数
	private int mMaxPage;// 已经加载的最大页数
	private int mTotalpages; // 当前加载的视频的总页数
	private int mCurrentItem;// 当前播放视频在mPlayList中的位置，也是列表中的条目Item的位置

	private List<SSVideoPlayListBean> mPlayList;
	private PlayListLoader mPlayListLoader;// 视频列表加载器
	private PlayerActionListener mPlayerActionListener;
	private PlayListChangedListener mPlayListChangedListener;// 加载更多监听
	private boolean loadingPlayList = false;// 正在加载视频列表
	private boolean playNextEpisode = false;// 用于标记视频播放列表加载完成后播放下一个视频
	private boolean firstLoad = true;

	private Notification mNotification;
	/**
	 * A drawable resource id is reused only as a stable int key, so show, cancel and update always
	 * address the same notification.
	 */
	private int NOTIFICATION_ID = R.drawable.video_view_play;
	private SqlitePlayListDao playListDao;

	private AudioChannelInfo mAudioInfo;
	private boolean loadingEpisode = true;
	/**
	 * True unless playback was paused by an incoming call; MobileStateListener resumes on hang-up
	 * only when this is false.
	 */
	private boolean isManualPause = true;
	private MobileStateListener mMobileStateListener;

	// Notification 设计者
	public interface NotificationProvider {
		Notification createNotification(Context context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// The client that set the listener is going away, so callbacks are dropped until a new one
		// is set.
		mPlayerActionListener = null;
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mBinder = new MediaPlayerBinder();

		context = this;
		playListDao = SqlitePlayListDao.getInstance(context);
		mPlayList = new ArrayList<SSVideoPlayListBean>();
		mediaPlayer = new SSAudioPlayer(context);
		mediaPlayer.setPlayerListener(this);
		TelephonyManager tmManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mMobileStateListener = new MobileStateListener();
		tmManager.listen(mMobileStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);// 监听电话状态
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// 注册音频模块发送的广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioActionModule.PAUSE_ACTION);
		filter.addAction(AudioActionModule.PLAY_ACTION);
		registerReceiver(mediaServiceReceiver, filter);
	}

	@Override
	public void onDestroy() {
		// Teardown detaches the loader callback, stops phone-state listening, stops the player
		// (which also saves the position) and unregisters the receiver, so no late callback
		// reaches a destroyed service.
		super.onDestroy();
		if (mPlayListLoader != null)
			mPlayListLoader.setLoadPlayListListener(null);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
				mMobileStateListener, PhoneStateListener.LISTEN_NONE);
		stopPlayer();
		context = null;
		unregisterReceiver(mediaServiceReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	// 播放视频
	private void playMedia(SSVideoPlayListBean videoBean) {
		// 如果使用本地视频播放
		String path = getMediaPath(videoBean);
		// 播放视频
		mediaPlayer.start(path);
	}

	/**
	 * A local file path wins over the remote URL; online and external items reach the player
	 * through the URL.
	 */
	private String getMediaPath(SSVideoPlayListBean videoBean) {
		String path = null;
		if (videoBean.getStrVideoLocalPath() != null) {
			path = videoBean.getStrVideoLocalPath();
		} else {
			path = videoBean.getStrVideoRemoteUrl();// 在线视频和外部视频
		}
		return path;
	}

	private void stopPlayer() {
		if (mediaPlayer != null)
			mediaPlayer.stop();

		// Saves the current episode and progress for the series so the next getLastPlayedEpisode
		// and getCurrentProgress can resume from here.
		if (playListDao != null && mSeriesId != null) {
			playListDao.updataCurrentPlay(mSeriesId, mCurrentEpisode,
					mCurrentProgress, 0);
		}

		cancelToNotification();
	}

	// 获得当前视频上次播放的进度
	private int getCurrentProgress() {
		// Returns the saved position only when the stored row points at the episode now playing; a
		// different saved episode starts from 0, and a missing row is inserted and also starts
		// from 0.
		int progress = 0;
		if (currentPlay == null)
			return progress;

		SSVideoPlayListBean mPlay = null;
		if (playListDao != null) {
			try {
				mPlay = playListDao.fetchBySeriesId(currentPlay
						.getStrSeriesId());
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			if (mPlay == null) {
				playListDao.insert(currentPlay);
			} else if (mPlay.getnCurrentPlay() == mCurrentEpisode) {
				progress = mPlay.getnCurrentPlayTime();
			}
		}
		return progress;
	}

	// 获得加载的Book对应上次播放的集数
	private int getLastPlayedEpisode(String seriesId) {
		// Defaults to episode 1 and raises any stored value below 1 to 1; with no stored row, the
		// first loaded item is inserted as the series' record.
		int nCurrentPlay = 1;
		SSVideoPlayListBean mPlay = null;
		if (playListDao != null) {
			try {
				mPlay = playListDao.fetchBySeriesId(seriesId);
			} catch (SQLException e2) {
				e2.printStackTrace();
			}

			if (mPlay != null) {
				nCurrentPlay = mPlay.getnCurrentPlay();
				if (nCurrentPlay < 1)
					nCurrentPlay = 1;
			} else if (!mPlayList.isEmpty()) { // 数据库中还没有视频，将第一个视频插入到数据库
				playListDao.insert(mPlayList.get(0));
			}
		}
		return nCurrentPlay;
	}

	// 获得指定位置的集数
	private int itemIndex2Episode(int itemIndex) {
		// Converts a list index to an absolute episode number, e.g. with mMinPage 3 index 4 gives
		// (3-1)*50+5 = 105.
		return (mMinPage - 1) * NUM_PER_PAGE + (itemIndex + 1);
	}

	// 获得指定集数在mPlayList中的位置
	private int episode2ItemIndex(int episode) {
		// Inverse of itemIndex2Episode: episode 105 with mMinPage 3 gives 104-100 = 4; an episode
		// before the loaded pages yields a negative index.
		return (episode - 1) - (mMinPage - 1) * NUM_PER_PAGE;
	}

	// 当前列表添加新的数据
	private boolean addNextData(List<SSVideoPlayListBean> tempList) {
		boolean isOK = false;
		if (tempList != null) {
			mPlayList.addAll(tempList);
			// The caller's list is emptied after copying, so the loader must not expect its list
			// to keep the items.
			tempList.clear();
			isOK = true;
		}
		return isOK;
	}

	// 当前列表添加新的数据前面
	private boolean addPreviousData(List<SSVideoPlayListBean> tempList) {
		boolean isOK = false;
		if (tempList != null) {
			// Prepending shifts every existing index by the page size, which is why onPlayListOk
			// recomputes mCurrentItem afterwards.
			mPlayList.addAll(0, tempList);
			tempList.clear();
			isOK = true;
		}
		return isOK;
	}

	@Override
	public void onBufferingUpdate(int percent) {
		if (mediaTotalLength != 0) {
			// Difference between buffered percent and played percent, e.g. 30000 of 120000 played
			// is 25%; a buffer of 25 gives n = 0 and pauses with a loading signal, 26 gives n = 1
			// and resumes unless the user paused by hand.
			int n = percent - (mCurrentProgress * 100 / mediaTotalLength);

			if (percent < 100 && n == 0) {
				mediaPlayer.pause();
				if (mPlayerActionListener != null) {
					mPlayerActionListener.onPaused();
					mPlayerActionListener.onLoading();
				}
			} else if (n >= 1 && !mediaPlayer.isPlaying() && !manualPaused) {
				mediaPlayer.play();
				if (mPlayerActionListener != null)
					mPlayerActionListener.onPlayed();
			}
		}
	}

	// 播放服务------------------------------------
	public class MediaPlayerBinder extends IMediaPlayerControler.Stub {
		public void resetPlayer() {
			// 重置播放器，加载指定书籍的mTotalpages，mCurrentPage/mCurrentEpisode、playList的items
			mCurrentEpisode = 1;
			mCurrentItem = 0;
			mCurrentProgress = 0;


			mPlayList.clear();
			mCurrentEpisode = getLastPlayedEpisode(mSeriesId);
			// Ceiling division to the page that holds the episode: episode 120 gives 2 + 1 = page
			// 3, episode 100 gives exactly page 2.
			mCurrentPage = mCurrentEpisode / NUM_PER_PAGE + ((mCurrentEpisode % NUM_PER_PAGE) != 0 ? 1 : 0);
			mMinPage = mMaxPage = mCurrentPage;
			mTotalpages = 1;
			mCurrentItem = episode2ItemIndex(mCurrentEpisode);
			// Makes the next onPlayListOk treat this page as the initial one, starting the saved
			// episode instead of counting a new page.
			firstLoad = true;

			mPlayList.clear();
			if (mPlayListLoader != null) {
				mPlayListLoader.loadPlayListAsync(mCurrentPage);
			}
		}

		public void start() {
			start(0);
		}

		public void start(int item) {
			// Only the upper bound is checked; a negative item from episode2ItemIndex is passed
			// on.
			if (mPlayList == null || mPlayList.size() <= item)
				return;

			manualPaused = false;
			retried = false;
			mCurrentItem = item;
			mCurrentEpisode = itemIndex2Episode(item);
			currentPlay = mPlayList.get(item);
			playMedia(currentPlay);
			
			if (mPlayerActionListener != null)
				mPlayerActionListener.onStarted(item);

			showNotification();
		}

		public void startEpisode(int episode) {
			int item = episode2ItemIndex(episode);
			start(item);
		}

		public void play() {
			manualPaused = false;
			mediaPlayer.play();
			if (mPlayerActionListener != null)
				mPlayerActionListener.onPlayed();

			showNotification();
		}
		
		public void pause() {
			mediaPlayer.pause();
			if (mPlayerActionListener != null)
				mPlayerActionListener.onPaused();

			// Marks the pause as user-driven so onBufferingUpdate will not resume playback by
			// itself.
			manualPaused = true;

			cancelNotification();
		}

		public void stop() {
			stopPlayer();
			if (mPlayerActionListener != null)
				mPlayerActionListener.onStoped();

			cancelNotification();
		}

		public void reset() {
			mediaPlayer.reset();
			if (mPlayerActionListener != null)
				mPlayerActionListener.onStoped();

			cancelNotification();
		}

		public void setSeeking() {
			
		}
		
		public void seekTo(int msec) {
			mediaPlayer.seekTo(msec);
		}

		public boolean isPlaying() {
			return mediaPlayer.isPlaying();
		}

		public boolean isPaused() {
			return mediaPlayer.isPaused();
		}

		public int getMediaTotalLength() {
			return mediaTotalLength;
		}

		public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
			mediaPlayer.setSurfaceHolder(surfaceHolder);
		}

		// play list--------------------------
		public void setPlayList(List<SSVideoPlayListBean> playList) {
			mPlayList = playList;
		}

		public List<SSVideoPlayListBean> getPlayList() {
			return mPlayList;
		}

		public SSVideoPlayListBean getCurrentPlay() {
			return currentPlay;
		}

		public String getSeriesId() {
			return mSeriesId;
		}

		public void setSeriesId(String seriesId) {
			mSeriesId = seriesId;
		}

		// 返回当前正在播放的item
		public int getCurrentItem() {
			return mCurrentItem;
		}

		public void setCurrentItem(int item) {
			mCurrentItem = item;
		}

		// 当前正在播放的集数
		public int getCurrentEpisode() {
			return mCurrentEpisode;
		}

		// 从指定集数对应的视频名称中取得标题集数
		public int getTitleEpisode(int item) {
			if (mPlayList == null 
					|| mPlayList.size() <= 0 
					|| episode2ItemIndex(item) >= mPlayList.size())
				return 0;
			
			SSVideoPlayListBean mPlay = mPlayList.get(episode2ItemIndex(item));
			String title = mPlay.getStrVideoName();
			return  Integer.parseInt(title);
		}

		public boolean isLoadingEpisode() {
			return loadingEpisode;
		}

		// 指定播放集数
		public void setCurrentEpisode(int episode) {
			mCurrentEpisode = episode;
		}

		// 获取PlayListLoader
		public PlayListLoader getPlayListLoader() {
			return mPlayListLoader;
		}

		/**
		 * The loader must be set here before resetPlayer or any page load, since those call it
		 * directly.
		 */
		public void setPlayListLoader(PlayListLoader loader) {
			mPlayListLoader = loader;
			mPlayListLoader.setLoadPlayListListener(AudioPlayerService.this);
		}

		public void loadPlayList(int page) {
			mPlayListLoader.loadPlayListAsync(page);
		}

		public void loadPlayListPrePage() {
			// Set before the async request and cleared in onPlayListOk, so setPlayCompeted won't
			// queue a second load while one is in flight.
			loadingPlayList = true;
			mPlayListLoader.loadPlayListAsync(mMinPage - 1);
		}

		public void loadPlayListNextPage() {
			loadingPlayList = true;
			mPlayListLoader.loadPlayListAsync(mMaxPage + 1);
		}

		public int getPlayListTotalPages() {
			return mTotalpages;
		}

		public boolean hasNextPage() {
			// True while pages beyond the highest loaded one exist, e.g. 5 total pages with
			// mMaxPage 3.
			return mTotalpages > mMaxPage;
		}

		public boolean hasPrePage() {
			return mMinPage > 1;
		}

		public boolean isLoadingPlayList() {
			return loadingPlayList;
		}

		public PlayerActionListener getPlayerActionListener() {
			return mPlayerActionListener;
		}

		public void setPlayerActionListener(PlayerActionListener listener) {
			mPlayerActionListener = listener;
		}

		public void setPlayListChangedListener(
				PlayListChangedListener listener) {
			mPlayListChangedListener = listener;
		}

		// Notification
		public void showNotification() {
			AudioPlayerService.this.showToNotification();
		}

		public void cancelNotification() {
			AudioPlayerService.this.cancelToNotification();
		}
		
		public void setAudioInfo(AudioChannelInfo audioInfo) {
			mAudioInfo = audioInfo;
		}

	}

	public interface PlayListChangedListener {
		public void onPlayListDataChanged();

		public void onLoadNextPage();

		public void onLoadPreviousPage();
	}

	/**
	 * The parameter mPlayList shadows the field and holds only the newly loaded page; its page
	 * number decides whether it is appended or prepended.
	 */
	public void onPlayListOk(List<SSVideoPlayListBean> mPlayList,
			VideoSeriesInfo mInfo, int totalPages, int page) {
		L.i("onPlayListOk");
		loadingEpisode = false;

		if (mPlayerActionListener != null)
			mPlayerActionListener.onPlayListOk();

		mTotalpages = totalPages;
		// On first load page equals mMaxPage, so the page is appended without raising mMaxPage,
		// because resetPlayer already counted it.
		if (page >= mMaxPage) {
			if (addNextData(mPlayList)) {
				if (firstLoad) {
					firstLoad = false;
					mBinder.startEpisode(mCurrentEpisode);
				} else
					mMaxPage++;

				if (mPlayListChangedListener != null)
					mPlayListChangedListener.onLoadNextPage();
			}

			// Set by setPlayCompeted when the current item was the last loaded one; the next
			// episode can only be started once its page is in the list.
			if (playNextEpisode) {
				playNextEpisode();
			}
		} else if (page < mMinPage) {
			if (addPreviousData(mPlayList)) {
				mMinPage--;
				// Re-derives the playing item's index from its episode because the prepended page
				// moved it down by one page.
				mCurrentItem = episode2ItemIndex(mCurrentEpisode);
				
				if (mPlayListChangedListener != null)
					mPlayListChangedListener.onLoadPreviousPage();
			}
		}

		loadingPlayList = false;
	}

	private void playNextEpisode() {
		// The next episode is played by absolute number, so it works across page boundaries once
		// its page is loaded.
		mBinder.startEpisode(mCurrentEpisode + 1);
		if (mPlayerActionListener != null)
			mPlayerActionListener.onNext();

		updateNotification();
		playNextEpisode = false;
		Log.e("wsg", "playNextEpisode() >>>>>> ");
	}

	public void onPrepared() {
		// The length is read here because it is only known once the player is prepared;
		// onBufferingUpdate skips its work while it is 0.
		mediaTotalLength = mediaPlayer.getVideoLength();
		L.i("mediaTotalLength = " + mediaTotalLength);

		// Resumes from the saved position of this episode, or 0 when none applies.
		int progress = getCurrentProgress();
		mediaPlayer.seekTo(progress);

		if (mPlayerActionListener != null) {
			// 媒体数据长度
			mPlayerActionListener.onMediaSize(mediaTotalLength);
			if (mPlayerActionListener != null)
				mPlayerActionListener.onPlayed();
		}
	}

	@Override
	public void onPlayProgress(int progress) {
		// Kept both for the buffering comparison and for the position written by stopPlayer.
		mCurrentProgress = progress;
		if (mPlayerActionListener != null)
			mPlayerActionListener.onProgress(mCurrentProgress);
	}

	// 视频播放错误，重新播放当前视频
	@Override
	public void onError() {
		// Retries the current item once; a second error in a row stops the player.
		if (retried) {
			mBinder.reset();
			return;
		}
		retried = true;
		playMedia(currentPlay);
	}

	// 播放完成事件
	public void onCompletion() {
		if (mPlayerActionListener != null)
			mPlayerActionListener.onCompleted();
		setPlayCompeted();
	}

	// 视频播放完成
	private void setPlayCompeted() {
		// Plays the next loaded item if there is one. Otherwise it fetches the next page, if one
		// exists and no load is running, and plays on from it. Otherwise it goes back to the first
		// loaded item.
		if (mCurrentItem + 1 < mPlayList.size()) { // 当前页面播放完，切换下一个视频
			playNextEpisode();
		} else if (!mBinder.isLoadingPlayList() && mBinder.hasNextPage()) { // 当前页面播放完，切换到下一个页面播放列表
			playNextEpisode = true;
			mBinder.loadPlayListNextPage();
		} else {
			mBinder.start();
		}
	}

	// 电话状态监听
	class MobileStateListener extends PhoneStateListener {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// Resumes only playback that was paused by a call; isManualPause is then restored
				// to true.
				if (mBinder != null && mBinder.isPaused() && !isManualPause)
					mBinder.play();
				isManualPause = true;

				break;
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// binder pause also sets manualPaused, so buffering updates won't resume playback
				// during the call.
				if (mBinder != null && mBinder.isPlaying()) {
					mBinder.pause();

					isManualPause = false;
				}
				break;
			}
		}
	}

	// 播放器动作监听
	public interface PlayerActionListener {
		public void onStarted(int position);

		public void onPlayed();

		public void onLoading();

		public void onProgress(int position);

		public void onPaused();

		// 视频时长
		public void onMediaSize(int mediaSize);

		public void onStoped();

		public void onPrevious();

		public void onNext();

		// 播放完成
		public void onCompleted();

		// 视频列表加载完毕
		public void onPlayListOk();
	}

	public void showToNotification() {
		if (context != null) {
			// Rebuilt on every show so the title reflects the current episode; nothing is shown
			// until setAudioInfo has been called.
			mNotification = createNotification(context);
			if (mNotification != null)
				mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}
	}

	public void updateNotification() {
		// Only refreshes a notification that is currently shown; after a pause or stop nothing is
		// re-posted.
		if (mNotification != null) {
			cancelToNotification();
			showToNotification();
		}
	}

	public void cancelToNotification() {
		mNotificationManager.cancel(NOTIFICATION_ID);
		mNotification = null;
	}

	@SuppressWarnings("deprecation")
	public Notification createNotification(Context context) {
		if (mAudioInfo == null)
			return null;

		// The episode shown comes from the item's name via getTitleEpisode, not from the episode
		// counter itself.
		String tip = mAudioInfo.getName()
				+ String.format(" 第%d集", mBinder.getTitleEpisode(mBinder.getCurrentEpisode()));

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Intent intent = new Intent(context, AudioPlayerActivity3.class);
		intent.putExtra("audioInfo", mAudioInfo);
		// Tapping the notification reopens the player activity with the same audio info.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);

		RemoteViews contentViews = new RemoteViews(getPackageName(),
				R.layout.audio_notify);

		contentViews.setImageViewResource(R.id.ivNotifyIcon, 
				getApplicationInfo().icon);
		contentViews.setTextViewText(R.id.tvNotifyTitle,
				getApplicationInfo().loadLabel(getPackageManager()));
		contentViews.setTextViewText(R.id.tvNotifyText, tip);
		contentViews.setImageViewResource(R.id.ivNotifyCtrl,
				R.drawable.video_view_pause);
		builder.setContent(contentViews);

		Intent pauseAction = new Intent(AudioActionModule.PAUSE_ACTION);
		// The notification's control button sends PAUSE_ACTION with isStop set, so the receiver
		// both pauses and stops the service.
		pauseAction.putExtra("isStop", true);
		// Request code 1 keeps this pending intent distinct from the content intent using request
		// code 0.
		PendingIntent pauseIntent = PendingIntent.getBroadcast(context,
				1, pauseAction, PendingIntent.FLAG_UPDATE_CURRENT);
		contentViews.setOnClickPendingIntent(R.id.ivNotifyCtrl, pauseIntent);

		builder.setSmallIcon(getApplicationInfo().icon);
		Notification notification = builder.getNotification();
		// The notification cannot be dismissed by the user; it is removed only through
		// cancelToNotification.
		notification.flags = Notification.FLAG_NO_CLEAR;

		return notification;
	}

	//接收到的广播接收者
	private BroadcastReceiver mediaServiceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			boolean isStop = intent.getBooleanExtra("isStop", false);

			if (action.equals(AudioActionModule.PAUSE_ACTION)) {//暂停
				// The same action serves external pause requests, with isStop false, and the
				// notification button, with isStop true.
				if (mBinder.isPlaying())
					mBinder.pause();
				if (isStop) //退出
					stopSelf();

			} else if (action.equals(AudioActionModule.PLAY_ACTION)) {//播放

				if (mBinder.isPaused())
					mBinder.play();
			}
		}
	};

	@Override
	public void onPlayerPause(int currentPosition) {

	}
}
