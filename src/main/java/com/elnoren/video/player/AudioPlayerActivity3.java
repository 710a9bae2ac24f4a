/*
 * Audio player screen that runs playback in AudioPlayerService and shows its state. onCreate
 * builds the views and starts the service, and onStart binds to it. onServiceConnected registers
 * this activity as player and playlist listener, then either keeps playing the same series
 * (matching dxid) or resets the player with a JSON playlist loader for the new series. The service
 * then calls back (onMediaSize, onProgress, onCompleted, page-load callbacks) to update the seek
 * bar, times, title and episode grid, and scrolling the grid to either end asks the binder for
 * another page. Click and playlist handlers use mBinder directly, so they rely on the service
 * having connected first.
 */
package com.elnoren.video.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.core.DroidApplication;
import com.elnoren.video.R;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.util.MyGestureListener;
import com.elnoren.video.util.VideoModuleConfig;

import java.util.List;

/**
 * 音频播放页面
 */
public class AudioPlayerActivity3 extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, ServiceConnection, AudioPlayerService.PlayerActionListener,
		AudioPlayerService.PlayListChangedListener {
	private TextView tvTitle;
	private GestureDetector gestureDetector;// 手势事件
	private GridView gvContent;
	private AudioPlayerAdapter adapter;
	private ImageButton ibtnStart;
	private TextView tvCurrentTime;
	private TextView tvTotalTime;
	private ProgressBar pbWait;
	private SeekBar seekBar;

	private View viewEpisodeList;

	private ImageButton ibtnList;
	private JsonAudioPlayListLoader jsonAudioLoader;
	/**
	 * audioTotalTime holds "00:00" until onMediaSize sets the real length, and setPlayTimeText
	 * treats that value as "length unknown" and skips updating the text.
	 */
	private String audioTotalTime, audioCurrentTime;
	private AudioChannelInfo audioInfo;
	/**
	 * Set by the gesture listener and consumed by onScroll, so the previous page loads only after
	 * such a gesture, once per gesture.
	 */
	private boolean isTurnDown = false;

	private ImageButton ibtnScreenPlay;
	private View viewScreenPlay;
	private RelativeLayout rlWaitNext;
	private RelativeLayout rlWaitPrevious;
	/**
	 * Base title "name " that tvTitleChanged appends an episode label to and then trims back.
	 */
	private StringBuilder audioName;
	private Button btnBack;
	private ImageView ivWaitView;

	private List<SSVideoPlayListBean> dataList;
	/**
	 * index and top are captured when grid scrolling goes idle and reused by onLoadPreviousPage to
	 * restore the position after rows are inserted above.
	 */
	private int top;// 列表首项偏移
	private int index;// 位置
	/**
	 * Series id from the launching intent, compared with the binder's series id to decide between
	 * resuming and restarting.
	 */
	private String dxid;
	private AudioPlayerService.MediaPlayerBinder mBinder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_player3);

		initView();

		audioInfo = (AudioChannelInfo) this.getIntent().getSerializableExtra(
				"audioInfo");

		if (audioInfo != null) {
			dxid = audioInfo.getDxid();
			Log.i("wsg", "dxid = " + dxid);
		}

		ibtnStart.setOnClickListener(this);
		ibtnList.setOnClickListener(this);
		ibtnScreenPlay.setOnClickListener(this);

		seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());

		// Play and seek stay disabled until the service reports a media size.
		resetViews();

		jsonAudioLoader = new JsonAudioPlayListLoader(dxid);

		setGestureDetector();

		Intent serviceIntent = new Intent(this, AudioPlayerService.class);
		// The service is started explicitly because onStart binds with flags 0, which does not
		// create the service on its own; started this way it also outlives the binding.
		startService(serviceIntent);

		((DroidApplication) getApplication())
				.addService(AudioPlayerService.Action);

	}

	@Override
	protected void onStart() {
		super.onStart();

		Intent service = new Intent(this, AudioPlayerService.class);
		// Flags 0 means no BIND_AUTO_CREATE, so this depends on the startService call in onCreate.
		bindService(service, this, 0);
	}

	@Override
	protected void onStop() {
		// Pairs with bindService in onStart. onServiceConnected sets the listeners again on rebind.
		if (mBinder != null) {
			mBinder.setPlayerActionListener(null);
			mBinder.setPlayListChangedListener(null);
		}
		unbindService(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// 不在播放时停止后台播放服务
		if (mBinder != null && !mBinder.isPlaying()) {
			mBinder.stop();
			Intent intent = new Intent(this, AudioPlayerService.class);
			stopService(intent);
		}
		super.onDestroy();
	}

	public void initGridView() {
		// The grid shows the binder's own list, so pages the service loads later appear here after
		// notifyDataSetChanged.
		dataList = mBinder.getPlayList();

		adapter = new AudioPlayerAdapter(this, dataList);
		adapter.setBtnClickListener(new AudioPlayerAdapter.BtnClickListener() {

			@Override
			public boolean btnClick(int position) {
				boolean ret = false;
				// Tapping the episode already current does nothing and returns false. Any other
				// position resets the views and player before starting it, so old progress and
				// times never show against the new episode.
				if (position == mBinder.getCurrentItem()) {
				} else {
					resetViews();
					resetPlayer();
					mBinder.start(position);

					tvTitleChanged(mBinder.getCurrentEpisode());
					ret = true;
				}
				return ret;
			}
		});
		gvContent.setAdapter(adapter);
		gvContent.setOnScrollListener(this);
	}

	private void setGestureDetector() {
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {

			@Override
			public void isTurnDown() {
				AudioPlayerActivity3.this.isTurnDown = true;
			}
		});

		gvContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Returning false lets the grid keep handling the touch; the detector only
				// observes it to set isTurnDown.
				return false;
			}
		});
	}

	private void initView() {

		tvTitle = (TextView) findViewById(R.id.video_tv_video_name);// 剧集名称
		gvContent = (GridView) findViewById(R.id.gvConten);// 剧集列表
		ibtnStart = (ImageButton) findViewById(R.id.video_ib_play_pause);// 播放按钮
		tvTotalTime = (TextView) findViewById(R.id.video_tv_total_time);// 剧集最大时间长度
		tvCurrentTime = (TextView) findViewById(R.id.video_tv_current_time);// 剧集当前时间
		seekBar = (SeekBar) findViewById(R.id.video_sb_process_play);// 进度条

		pbWait = (ProgressBar) findViewById(R.id.video_pb_wait);

		findViewById(R.id.video_pb_wait_left).setVisibility(View.GONE);

		rlWaitNext = (RelativeLayout) findViewById(R.id.rlWaitNext);// 加载下一页剧集列表等待图标
		rlWaitPrevious = (RelativeLayout) findViewById(R.id.rlWaitPrevious);// 加载上一页剧集列表等待图标
		ibtnList = (ImageButton) findViewById(R.id.video_list_btn);// 剧集列表按钮
		ibtnList.setEnabled(false);

		ibtnScreenPlay = (ImageButton) findViewById(R.id.iv_screen_paly);
		viewScreenPlay = findViewById(R.id.video_screen_paly);
		viewEpisodeList = findViewById(R.id.video_list_view);// 剧集列表layout

		ivWaitView = (ImageView) findViewById(R.id.video_iv_wait);
		ivWaitView.setImageResource(R.drawable.audio_view_loading);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);

		return super.onTouchEvent(event);
	}

	private void resetViews() {
		// The "00:00" sentinel suppresses time text until onMediaSize supplies the real length.
		audioTotalTime = "00:00";
		tvCurrentTime.setText("00:00");
		tvTotalTime.setText("00:00");
		seekBar.setProgress(0);
		seekBar.setEnabled(false);
		ibtnStart.setBackgroundResource(R.drawable.video_view_play);
		ibtnStart.setEnabled(false);
		pbWait.setVisibility(View.VISIBLE);
	}

	/**
	 * Converts milliseconds to mm:ss, e.g. 125000 gives m = 2, s = 5, "02:05". Minutes are not
	 * wrapped into hours, so 3600000 gives "60:00".
	 */
	private String int2TimeStr(int intLen) {
		int m = intLen / 60000;
		int s = (intLen % 60000) / 1000;
		String temp = String.format("%02d:%02d", m, s);
		return temp;
	}

	private void setPlayTimeText(int progress) {
		audioCurrentTime = int2TimeStr(progress);
		// The text is left unchanged while the total length is still unknown.
		if (audioCurrentTime != null && audioTotalTime != null) {
			if (!audioTotalTime.equals("00:00")) {
				tvCurrentTime.setText(audioCurrentTime);
				tvTotalTime.setText(audioTotalTime);
			}
		}
	}

	private void resetPlayer() {
		mBinder.reset();
	}

	@Override
	public void onClick(View v) {
		int keyID = v.getId();
		if (keyID == R.id.video_ib_play_pause) {
			// Pausing shows the viewScreenPlay overlay, whose own button (iv_screen_paly) resumes
			// playback and hides it again.
			if (mBinder.isPlaying()) {
				viewScreenPlay.setVisibility(View.VISIBLE);
				ibtnStart.setBackgroundResource(R.drawable.video_view_play);
				mBinder.pause();
			} else {
				viewScreenPlay.setVisibility(View.GONE);
				ibtnStart.setBackgroundResource(R.drawable.video_view_pause);
				mBinder.play();
			}
		} else if (keyID == R.id.iv_screen_paly) {
			viewScreenPlay.setVisibility(View.GONE);
			ibtnStart.setBackgroundResource(R.drawable.video_view_pause);
			mBinder.play();
		} else if (keyID == R.id.video_list_btn) {
			// Toggles the episode panel. The selection is posted so it runs after the panel has
			// been laid out and the grid can jump to the current item.
			if (viewEpisodeList.getVisibility() == View.GONE) {
				viewEpisodeList.setVisibility(View.VISIBLE);
				ibtnList.setBackgroundResource(R.drawable.video_menu_catalog_sel);

				// 选中当前集数
				gvContent.post(new Runnable() {

					@Override
					public void run() {
						gvContent.setSelection(mBinder.getCurrentItem());

					}
				});
			} else {
				viewEpisodeList.setVisibility(View.GONE);
				ibtnList.setBackgroundResource(R.drawable.video_menu_catalog_nor);
			}
		} else if (keyID == R.id.btnBack) {
			setFinish();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state is recorded: first visible position and that row's pixel offset, 0
		// when the grid has no children.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			index = gvContent.getFirstVisiblePosition();
			View v = gvContent.getChildAt(0);
			top = (v == null) ? 0 : v.getTop();
			Log.i("wsg", "position = " + index + " , top== " + top);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 加载下一页
		if (totalItemCount > 0
				&& (totalItemCount == (firstVisibleItem + visibleItemCount))) {
			if (mBinder != null && !mBinder.isLoadingPlayList()
					&& mBinder.hasNextPage()) {
				rlWaitNext.setVisibility(View.VISIBLE);

				if (mBinder != null) {
					mBinder.loadPlayListNextPage();
				}
			}
		}

		// 加载上一页
		if (totalItemCount > 0 && (firstVisibleItem == 0)) {
			// The previous page needs the top row visible and a pending isTurnDown. Clearing the
			// flag means one gesture triggers at most one load.
			if (mBinder != null && !mBinder.isLoadingPlayList()
					&& mBinder.hasPrePage() && isTurnDown) {
				isTurnDown = false;
				rlWaitPrevious.setVisibility(View.VISIBLE);

				if (mBinder != null) {
					mBinder.loadPlayListPrePage();
				}
			}
		}
	}

	@Override
	public void onStarted(int episode) {
		// Broadcasts the series id, name, dxid and episode number each time an episode starts.
		Intent intent = new Intent(VideoModuleConfig.ACTION_PLAY_AUDIO);
		intent.putExtra("seriesId", mBinder.getSeriesId());
		intent.putExtra("seriesName", audioInfo.getName());
		intent.putExtra("audioId", audioInfo.getDxid());
		intent.putExtra("episode", episode);
		sendBroadcast(intent);
	}

	@Override
	public void onPlayed() {
		ibtnStart.setEnabled(true);
		ibtnStart.setBackgroundResource(R.drawable.video_view_pause);
		pbWait.setVisibility(View.GONE);
	}

	@Override
	public void onPaused() {
		ibtnStart.setBackgroundResource(R.drawable.video_view_play);
	}

	@Override
	public void onStoped() {
		resetViews();
	}

	@Override
	public void onLoading() {
		pbWait.setVisibility(View.VISIBLE);
	}

	@Override
	public void onProgress(int progress) {
		seekBar.setProgress(progress);
		setPlayTimeText(progress);
	}

	@Override
	public void onCompleted() {
		resetViews();
		// Shows the title of the episode after the one that just finished.
		tvTitleChanged(mBinder.getCurrentEpisode() + 1);
	}

	@Override
	public void onNext() {
		// Moves the grid highlight to the binder's new current item and scrolls to it.
		adapter.setCurrentPlay(mBinder.getCurrentItem());
		adapter.notifyDataSetChanged();
		gvContent.smoothScrollToPosition(mBinder.getCurrentItem());

	}

	@Override
	public void onPrevious() {

	}

	@Override
	public void onMediaSize(int totalLength) {
		// The seek bar maximum is the length in milliseconds, the same unit onProgress and seekTo
		// use.
		seekBar.setMax(totalLength);
		String temp = int2TimeStr(totalLength);
		if (temp != null) {
			audioTotalTime = temp;
		}
		pbWait.setVisibility(View.GONE);
		ibtnStart.setBackgroundResource(R.drawable.video_view_pause);
		ibtnStart.setEnabled(true);
		seekBar.setEnabled(true);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is cast directly, which works because the service runs in the same process.
		mBinder = (AudioPlayerService.MediaPlayerBinder) service;
		if (mBinder != null) {
			mBinder.setPlayerActionListener(this);
			mBinder.setPlayListChangedListener(this);

			// No surface is passed, since this screen plays audio only.
			mBinder.setSurfaceHolder(null);
			mBinder.setAudioInfo(audioInfo);

			// The base title is rebuilt on every connection, then extended with the current
			// episode when it has a positive episode number.
			audioName = new StringBuilder(audioInfo.getName() + " ");
			if (mBinder.getTitleEpisode(mBinder.getCurrentEpisode()) > 0) {
				tvTitleChanged(mBinder.getCurrentEpisode());
			} else {
				tvTitle.setText(audioName);
			}

			Log.v("audio", "mBinder.getSeriesId() = " + mBinder.getSeriesId());
			// Same series as the service already holds: playback is kept and only the controls are
			// restored.
			if (mBinder.getSeriesId() != null && dxid != null
					&& mBinder.getSeriesId().equals(dxid)) {
				Log.v("audio", "播放该集。。。");
				// Playing or paused, the media is ready: its controls are restored with the matching button.
				if (mBinder.isPlaying() || mBinder.isPaused()) {
					onMediaSize(mBinder.getMediaTotalLength());
					ibtnStart.setBackgroundResource(mBinder.isPlaying() ? R.drawable.video_view_pause : R.drawable.video_view_play);
				}
				onPlayListOk();
			} else {
				// A different series: any previous one is paused, then the loader, series id and
				// player are replaced before the title and controls are reset.
				if (mBinder.getSeriesId() != null) {
					mBinder.pause();
				}
				mBinder.setPlayListLoader(jsonAudioLoader);
				mBinder.setSeriesId(dxid);
				mBinder.resetPlayer();
				tvTitleChanged(mBinder.getCurrentEpisode());
				resetViews();
			}
			// The grid is built only after the branch so it reads the playlist that belongs to the
			// current series.
			initGridView();
			adapter.setCurrentPlay(mBinder.getCurrentItem());
			adapter.notifyDataSetChanged();
			gvContent.smoothScrollToPosition(mBinder.getCurrentItem());
		}
	}

	private void tvTitleChanged(int currentEpisode) {
		// Episode 0 or less leaves the title untouched. Example: audioName "Book " with title
		// episode 3 shows "Book 第3集", then is cut at " 第" back to "Book ", so repeated calls never
		// stack labels.
		if (currentEpisode > 0) {
			int titleEpisode = mBinder.getTitleEpisode(currentEpisode);
			if (titleEpisode > 0) {
				// 显示集数后，恢复为不带集数的名称
				audioName.append(String.format("第%d集", titleEpisode));
				tvTitle.setText(audioName);
				int index = audioName.indexOf(" 第");
				audioName = new StringBuilder(audioName.substring(0, index)
						+ " ");
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing the listeners stops service callbacks from reaching this activity after the
		// connection is lost.
		if (mBinder != null) {
			mBinder.setPlayerActionListener(null);
			mBinder.setPlayListChangedListener(null);
		}
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Fires for user drags and for setProgress calls from onProgress, so the time text
			// follows both.
			setPlayTimeText(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (mBinder != null) {
				// The binder is told a drag has begun. Only the release calls seekTo with the
				// final position, so the player seeks once per drag.
				mBinder.setSeeking();
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mBinder != null) {
				mBinder.seekTo(seekBar.getProgress());
			}
		}

	}

	@Override
	public void onPlayListDataChanged() {

	}

	@Override
	public void onPlayListOk() {
		// The list button was disabled in initView and is enabled only once the playlist is ready.
		ibtnList.setEnabled(true);
		ibtnList.setBackgroundResource(R.drawable.video_menu_catalog_nor);
		tvTitleChanged(mBinder.getCurrentEpisode());
	}

	@Override
	public void onLoadPreviousPage() {
		rlWaitPrevious.setVisibility(View.GONE);
		adapter.setCurrentPlay(mBinder.getCurrentItem());
		adapter.notifyDataSetChanged();
		tvTitleChanged(mBinder.getCurrentEpisode());
		gvContent.post(new Runnable() {

			@Override
			public void run() {
				// Runs after the adapter redraws, using index and top from the last idle scroll.
				// Example: index 4 with top -60 selects 56, with top -10 selects 54.
				if (top <= -50) {
					index = index + 2;
				}
				gvContent.setSelection(index + 50);
			}
		});

	}

	@Override
	public void onLoadNextPage() {
		rlWaitNext.setVisibility(View.GONE);
		adapter.setCurrentPlay(mBinder.getCurrentItem());
		adapter.notifyDataSetChanged();
		tvTitleChanged(mBinder.getCurrentEpisode());
		// The grid scrolls to the current item only when no further page load is in progress.
		if (!mBinder.isLoadingPlayList()) {
			gvContent.smoothScrollToPosition(mBinder.getCurrentItem());
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open episode panel and only finishes the screen when the panel is
		// hidden.
		if (viewEpisodeList.getVisibility() == View.VISIBLE) {
			viewEpisodeList.setVisibility(View.GONE);
			ibtnList.setBackgroundResource(R.drawable.video_menu_catalog_nor);
		} else {
			setFinish();
		}
	}

	private void setFinish() {
		Intent it = new Intent();
		// Returns the number of loaded episodes (0 if the grid was never built) and the series
		// dxid with RESULT_OK.
		it.putExtra("episode", dataList == null ? 0 : dataList.size());
		it.putExtra("uuid", audioInfo.getDxid());
		setResult(RESULT_OK, it);
		finish();
	}
}
