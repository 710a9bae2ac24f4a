/*
 * Wraps one MediaPlayer, registers itself for its callbacks, and passes most events on to a single
 * SSMediaPlayerListener. start(url) resets the player, attaches the stored surface and listeners,
 * and prepares asynchronously. Playback then starts by itself only after onPrepared has seen a
 * non-zero duration and onVideoSizeChanged a non-zero size, in either order, and only while the
 * wrapper is not paused. While playing, a Handler on the constructing thread re-posts itself to
 * report the position. The state field is the wrapper's own PLAY/PAUSE/STOP view; isPlaying and
 * isPaused read it, not the player.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.elnoren.video.util.L;

import io.vov.vitamio.MediaPlayer;

public class SSMediaPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnTimedTextListener {

	public static final String TAG = SSMediaPlayer.class.getSimpleName();

	/**
	 * Only MEDIA_TYPE_VIDEO makes setScreenOnWhilePlaying keep the screen on; any other value
	 * turns it off.
	 */
	public static final int MEDIA_TYPE_AUDIO = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	
	public static final int PLAY = 1;
	public static final int PAUSE = 2;
	public static final int STOP = 3;
	private MediaPlayer player;
	private int mediaType = MEDIA_TYPE_VIDEO;
	
	/**
	 * Starts as STOP; stop, reset and onCompletion set it back to STOP, while play and playVideo
	 * set PLAY.
	 */
	private int state = STOP;

	/**
	 * Duration from getDuration, cast to int; onPrepared treats zero as not yet ready.
	 */
	private int videoLength;
	
	private int videoWidth;
	private int videoHeight;

	private SurfaceHolder holder;
	/**
	 * Both flags must be true for canPlay; doCleanUp clears them, so each new source waits for
	 * both callbacks again.
	 */
	private boolean isVideoSizeKnown = false;
	private boolean isVideoReady = false;
	private SSMediaPlayerListener playerListener;

	private PlayerHandler mHandler;

	public SSMediaPlayer(Context context) {
		player = new MediaPlayer(context);
		mHandler = new PlayerHandler();
	}

	public void start(String url) {
		// Returns the reused player to its idle state so a new data source can be set after
		// earlier playback.
		player.reset();
		player.setDisplay(holder);
		player.setOnBufferingUpdateListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnPreparedListener(this);
		player.setOnSeekCompleteListener(this);
		player.setOnVideoSizeChangedListener(this);
		player.setOnTimedTextListener(this);
		player.setOnInfoListener(this);
		setScreenOnWhilePlaying();
		// Failures here are only printed; the listener gets no onError and state is unchanged.
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("tag", "start");
	}

	/**
	 * Unlike the auto-start path, this also reapplies the screen-on setting before restarting the
	 * progress reports.
	 */
	public void play() {
		if (player != null) {
			player.start();
			state = PLAY;
			setScreenOnWhilePlaying();
			setProgressTimer();
			Log.d("tag", "play");
		}
	}

	public void pause() {
		// The position is read before pausing because getCurrentPlayPosition returns 0 unless the
		// player is playing; pausing first would report 0.
		releaseProgressTimer();
		// 播放器暂停回调
		 if (playerListener != null) {
              playerListener.onPlayerPause(getCurrentPlayPosition());
          }
		// state becomes PAUSE only if the player was actually playing, so pausing an idle player
		// leaves state as it was.
		if (player != null && player.isPlaying()) {
			player.pause();
			state = PAUSE;
			setScreenOnWhilePlaying();
		}

	}

	public void stop() {
		// Progress reports stop first so the handler does not query a player that is being
		// released.
		releaseProgressTimer();
		if (player != null) {
			player.setScreenOnWhilePlaying(false);
			player.setOnBufferingUpdateListener(null);
			player.setOnCompletionListener(null);
			player.setOnErrorListener(null);
			player.setOnPreparedListener(null);
			player.setOnSeekCompleteListener(null);
			player.setOnTimedTextListener(null);
			player.setOnInfoListener(null);
							
			player.release();
		}
		
		doCleanUp();
		state = STOP;
	}

	public void seekTo(int time) {
		if (player != null) {
			try {
				// A seek on a player in the wrong state throws IllegalStateException; it is
				// printed and ignored.
				player.seekTo(time);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike stop, keeps the player instance and its listeners so start(url) can be called again.
	 */
	public void reset() {
		releaseProgressTimer();
		if (player != null) {
			player.reset();
		}
		doCleanUp();
		state = STOP;
	}

	public boolean isPlaying() {
		return state == PLAY;
	}

	public boolean isPaused() {
		return state == PAUSE;
	}
	
	private void setScreenOnWhilePlaying() {
		if (mediaType == MEDIA_TYPE_VIDEO) {
			player.setScreenOnWhilePlaying(true);
		} else {
			player.setScreenOnWhilePlaying(false);
		}

	}

	private void doCleanUp() {
		videoWidth = 0;
		videoHeight = 0;
		isVideoReady = false;
		isVideoSizeKnown = false;
	}

	private boolean canPlay() {
		return isVideoReady && isVideoSizeKnown;
	}

	/**
	 * Auto-start path used by onPrepared and onVideoSizeChanged once canPlay is true.
	 */
	private void playVideo() {
		player.start();
		setProgressTimer();
		state = PLAY;
		Log.d("tag", "play2");
	}

	// 设置进度条的定时器
	private void setProgressTimer() {
		// The first report is sent at once; handleMessage then re-posts itself until
		// releaseProgressTimer removes the pending message.
		Message msg = mHandler.obtainMessage(PlayerHandler.SHOW_PROGRESS);
		mHandler.sendMessage(msg);
	}

	// 释放进度条定时器
	private void releaseProgressTimer() {
		mHandler.removeMessages(PlayerHandler.SHOW_PROGRESS);
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		try {
			// An exception here returns early, so isVideoReady stays false and playback does not
			// start by itself.
			videoLength = (int) player.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (videoLength != 0) {
			isVideoReady = true;
			if (playerListener != null) {
				playerListener.onPrepared();
			}
			// Auto-start is skipped while state is PAUSE, and start(url) does not clear that
			// state.
			if (canPlay() && !isPaused()) {
				playVideo();
			}
			L.i(TAG, "onPrepared");
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		releaseProgressTimer();
		if (playerListener != null) {
			playerListener.onError();
		}
		// Returning true marks the error as handled; progress reports stop, but state keeps its
		// value.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		releaseProgressTimer();
		if (playerListener != null) {
			playerListener.onCompletion();
		}
		// The player is not released here, so start(url) or reset can reuse it.
		state = STOP;
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (playerListener != null) {
			playerListener.onBufferingUpdate(percent);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// A zero size, for example from an audio-only source, is only logged; isVideoSizeKnown
		// stays false, canPlay never becomes true and play() has to be called explicitly.
		if (width == 0 || height == 0) {
			L.e(TAG, "invalid video width(" + width + ") or height(" + height
					+ ")");
		} else {
			isVideoSizeKnown = true;
			videoWidth = width;
			videoHeight = height;
			// 开始播放
			if (canPlay() && !isPaused()) {
				playVideo();
			}
			L.i(TAG, "onVideoSizeChanged");
		}
	}
	
	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}
	
	public int getMediaType() {
		return mediaType;
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
		// Kept so start(url) can reattach the surface after reset.
		this.holder = holder;
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	public void setPlayerListener(SSMediaPlayerListener playerListener) {
		this.playerListener = playerListener;
	}

	public int getVideoLength() {
		return videoLength;
	}
	
	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}
	
	/**
	 * Returns 0 whenever the player is not playing, including while paused; exceptions also yield
	 * 0.
	 */
	public int getCurrentPlayPosition() {
		int currentPosition = 0;
		try {
			if (player != null && player.isPlaying()) {
				currentPosition = (int) player.getCurrentPosition();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return currentPosition;
	}
	
	public int getState() {
		return state;
	}

	/**
	 * Receives the forwarded player events; OnInfo gets only the what code, not extra.
	 */
	public interface SSMediaPlayerListener {
		public void onPlayProgress(int progress);

		public void onBufferingUpdate(int percent);

		public void onCompletion();

		public void onPrepared();

		public void onError();
		
		
		public void onTimedText(String text);

		/**
		 * @param playPostion 播放器暂停时的播放位置
		 */
		public void onPlayerPause(int playPostion);
		
		public void OnInfo(int what);
	}

	/**
	 * Created in the SSMediaPlayer constructor, so it binds to that thread's Looper and needs one
	 * to exist there.
	 */
	class PlayerHandler extends Handler {

		public static final int SHOW_PROGRESS = 1;

		public PlayerHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS: {
				// 获取视频播放进度
				int progress = getCurrentPlayPosition();
				if (playerListener != null) {
					playerListener.onPlayProgress(progress);
				}
				// 每100ms查询一次
				sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 100);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Image subtitles are ignored; only text subtitles reach the listener.
	 */
	@Override
	public void onTimedTextUpdate(byte[] pixels, int width, int height) {
	}

	public void addTimedTextSource(String url) {
		player.addTimedTextSource(url);
	}

	public void setTimedTextShown(Boolean shown) {
		player.setTimedTextShown(shown);
	}

	@Override
	public void onTimedText(String text) {
		if (playerListener != null) {
			playerListener.onTimedText(text);
		}
	}
	
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (playerListener != null) {
            playerListener.OnInfo(what);
        }
        // Returns true after forwarding what, whether or not a listener is set.
        return true;
 }
    
    public boolean checkBuffering() {
    	return player.isBuffering();
    }

}
