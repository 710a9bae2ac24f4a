/*
 * A VideoView that tracks the furthest position watched and reports play progress through
 * PlayCallback. maxProgress is the furthest point in milliseconds, and seekTo clamps to it unless
 * the video allows fast-forward. start() launches a reporter thread that raises maxProgress and
 * commits progress while the video plays. pause() stops that thread, saves positions in seconds to
 * the VideoBean and commits the current position on a new thread. setVideo must be called before
 * seeking or pausing.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

import com.elnoren.fanya.common.model.VideoBean;

public class MoocVideoView extends VideoView {
	public static final int HANDLER_SEND_PROGRESS = 12;
	private VideoBean video;
	private PlayCallback playCallback;
	/**
	 * The furthest position reached, in milliseconds; at -1, neither pause nor the reporter thread
	 * raises it.
	 */
	private int maxProgress = -1;
	public int curPos = -1;

	public MoocVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.d("MoocVideoView", "MoocVideoView(Context context, AttributeSet attrs, int defStyle)");
	}

	public MoocVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d("MoocVideoView", "MoocVideoView(Context context, AttributeSet attrs)");
	}

	public MoocVideoView(Context context) {
		super(context);
		Log.d("MoocVideoView", "MoocVideoView(Context context)");
	}

	public void setPlayCallback(PlayCallback playCallback) {
		this.playCallback = playCallback;
	}

	public VideoBean getVideo() {
		return video;
	}

	public void setVideo(VideoBean video) {
		this.video = video;
	}

	@Override
	public void start() {
		super.start();
		Log.d("MoocVideoView", "start:" + getCurrentPosition() + ";curPos:" + curPos);
		// A new reporter is started only if none is running, so repeated start calls do not add
		// threads.
		if (playProgressThread == null || playProgressThread.isInterrupted()) {
			playProgressThread = new PlayProgressThread();
			playProgressThread.start();
		}
	}

	@Override
	public void seekTo(int msec) {
		Log.d("MoocVideoView", "seekTo:" + msec);
		if (msec < 0) {
			msec = 0;
		}
		// Seeks past the furthest point are pulled back when fast-forward is not allowed; with
		// maxProgress 60000, seekTo(90000) lands at 60000.
		if (msec > maxProgress && !video.isFastforward()) {
			curPos = maxProgress;
			super.seekTo(curPos);
		} else {
			curPos = msec;
			super.seekTo(curPos);
		}
	}

	@Override
	public void pause() {
		super.pause();
		final int pos = getCurrentPosition();
		Log.d("MoocVideoView", "pause:" + pos);
		if (pos > 0) {
			curPos = pos;
		}
		if (maxProgress >= 0 && pos > maxProgress) {
			maxProgress = curPos;
		}
		// Positions are stored in whole seconds; 125400 ms becomes 125.
		video.setPlayTime(pos / 1000);
		video.setHeadOffset(maxProgress / 1000);
		if (playCallback != null) {
			// Progress is committed on a new thread because commitProgress may be slow and pause
			// runs on the caller's thread.
			new Thread() {
				@Override
				public void run() {
					playCallback.commitProgress(pos);
				}
			}.start();
		}
		if (playProgressThread != null && !playProgressThread.isInterrupted()) {
			// Interrupting the sleeping reporter ends its loop; the field is set to null so the
			// next start() creates a fresh thread.
			playProgressThread.interrupt();
			playProgressThread = null;
		}
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public int getCurPos() {
		return curPos;
	}

	public void setCurPos(int curPos) {
		this.curPos = curPos;
	}

	private PlayProgressThread playProgressThread;

	public class PlayProgressThread extends Thread {

		public PlayProgressThread() {
			super("PlayProgressThread");
		}

		@Override
		public void run() {
			// Counts the milliseconds slept since the last report in 5000 ms steps; with an
			// interval of 30, sleept reaches 30000 after six sleeps and the next check while
			// playing commits.
			int sleept = 0;
			while (true) {
				if (MoocVideoView.this.isPlaying()) {
					int pos = MoocVideoView.this.getCurrentPosition();

					if (pos > maxProgress && maxProgress >= 0) {
						maxProgress = pos;
					}

					if (playCallback != null) {
						if (sleept >= video.getReportTimeInterval() * 1000) {
							playCallback.commitProgress(pos);
							sleept = 0;
						}
					}

				}
				try {
					Thread.sleep(5000);
					sleept += 5000;
				} catch (InterruptedException e) {
					e.printStackTrace();
					// interrupted by pause(): stop reporting
					return;
				}
			}
		}
	}

	public interface PlayCallback {

		public void commitProgress(int p);

		public void error(int what);
	}

}
