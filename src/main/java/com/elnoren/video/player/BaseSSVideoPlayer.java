/*
 * Connects SSMediaPlayer's callbacks to the on-screen controls and runs all timed work through
 * videoHandler, whose messages reach onVideoMessage; subclasses override it to handle their own
 * codes before deferring here. Positions in milliseconds come in through onPlayProgress and feed
 * curVideoProcess, the seek bar and lastSavedProgressMax. While a drag is in progress, changeing
 * keeps those updates off the thumb. Subclasses implement playOnlineVideo and must set
 * mCurPlayBean before playVideo, which reads its file name.
 */
package com.elnoren.video.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.video.R;
import com.elnoren.video.database.SSVideoPlayListBean;

/**
 * Full-screen player of one video (mCurPlayBean) on SSMediaPlayer, with a title bar, a play/pause
 * button, a seek bar with times, a wait spinner and subtitles. A tap shows or hides the controls;
 * they hide by themselves (message 2), with the menu handle of a play list (videoType 1). Message 3
 * plays mCurPlayBean from curVideoProcess once videoReady is set; after an error, play tries again.
 * Without canTraceAfter a drag cannot pass lastSavedProgressMax, the furthest point played; after a
 * drag, playing goes on through clickVideoPlay.
 */
public abstract class BaseSSVideoPlayer extends Activity implements SSMediaPlayer.SSMediaPlayerListener {
    /**
     * Message codes of videoHandler; subclasses use other numbers.
     */
    private static final int MSG_HIDE_CTRL = 2;
    private static final int MSG_PLAY = 3;
    /**
     * Delay in milliseconds before the controls hide by themselves.
     */
    private static final int TIME_TO_HIDE = 5000;

    protected SSMediaPlayer videoPlayer;
    protected SSVideoPlayListBean mCurPlayBean;
    /**
     * 1 marks a play list; only then does showCtrlView show or hide the menu handle.
     */
    protected int videoType;
    /**
     * False from playVideo until onPrepared.
     */
    protected boolean isPrepared;
    /**
     * One-shot flag for MSG_PLAY: resume sets it and the handler clears it before playing, so a
     * repeated message plays nothing.
     */
    protected boolean videoReady;
    /**
     * True from the first touch of the seek bar until the drag ends.
     */
    protected boolean changeing;
    protected boolean canTraceAfter;
    /**
     * Resume point in milliseconds, updated by progress, pause and drags and used by onPrepared.
     */
    protected int curVideoProcess;
    protected int lastSavedProgressMax;
    protected View pbWait;
    protected View vMenuHandle;
    protected Handler videoHandler;

    private View topBar;
    private View bottomBar;
    private View screenPlay;
    private ImageButton ibtnPlay;
    private SeekBar seekBar;
    protected TextView tvVideoName;
    private TextView tvCurrentTime;
    private TextView tvTotalTime;
    private TextView tvSubtitle;
    /**
     * Whether the video was playing when the drag began.
     */
    private boolean resumeAfterDrag;
    /**
     * Set by onError and cleared by playVideo; it makes resume start the source again instead of
     * calling play().
     */
    private boolean failed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_ss_video_player);
        topBar = findViewById(R.id.video_top_bar);
        bottomBar = findViewById(R.id.video_bottom_bar);
        vMenuHandle = findViewById(R.id.video_menu_handle);
        pbWait = findViewById(R.id.video_pb_wait);
        screenPlay = findViewById(R.id.video_ib_screen_play);
        ibtnPlay = (ImageButton) findViewById(R.id.video_ib_play_pause);
        seekBar = (SeekBar) findViewById(R.id.video_sb_process_play);
        tvVideoName = (TextView) findViewById(R.id.video_tv_video_name);
        tvCurrentTime = (TextView) findViewById(R.id.video_tv_current_time);
        tvTotalTime = (TextView) findViewById(R.id.video_tv_total_time);
        tvSubtitle = (TextView) findViewById(R.id.video_tv_subtitle);

        // Created on the main thread in onCreate, so every message, including a subclass's, is
        // handled on the UI thread.
        videoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onVideoMessage(msg);
            }
        };
        videoPlayer = new SSMediaPlayer(this);
        videoPlayer.setPlayerListener(this);
        ((SurfaceView) findViewById(R.id.video_surface)).getHolder().addCallback(new SurfaceHolder.Callback() {
            // The player gets the surface when it exists and null once it is destroyed.
            public void surfaceCreated(SurfaceHolder holder) {
                videoPlayer.setSurfaceHolder(holder);
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                videoPlayer.setSurfaceHolder(null);
            }
        });

        View.OnClickListener clicks = new View.OnClickListener() {
            public void onClick(View v) {
                // One listener serves three views; anything other than the two play buttons is the
                // back button.
                if (v == ibtnPlay) {
                    if (videoPlayer.isPlaying()) {
                        clickVideoPause();
                    } else {
                        clickVideoPlay();
                    }
                } else if (v == screenPlay) {
                    clickScreenVideoPlay();
                } else {
                    onBackPressed();
                }
            }
        };
        ibtnPlay.setOnClickListener(clicks);
        screenPlay.setOnClickListener(clicks);
        findViewById(R.id.video_ib_back).setOnClickListener(clicks);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user moves are handled here; onPlayProgress updates the time text itself.
                if (fromUser) {
                    tvCurrentTime.setText(timeText(progress));
                }
            }

            public void onStartTrackingTouch(SeekBar bar) {
                // Set before the drag hook runs, so progress updates stop moving the thumb from
                // the first touch.
                changeing = true;
                onPlayProgressDragStart(bar.getProgress());
            }

            public void onStopTrackingTouch(SeekBar bar) {
                onPlayProgressDragStop(bar.getProgress());
            }
        });
    }

    protected abstract void playOnlineVideo();

    protected void onVideoMessage(Message msg) {
        // A hide message that arrives while the controls are already hidden does nothing.
        if (msg.what == MSG_HIDE_CTRL && bottomBar.getVisibility() == View.VISIBLE) {
            showCtrlView(View.GONE);
        } else if (msg.what == MSG_PLAY && videoReady) {
            videoReady = false;
            playVideo(mCurPlayBean.getStrVideoRemoteUrl());
        }
    }

    protected void playVideo(String videoSource) {
        // Clears the state of the previous source; the spinner stays until onPrepared or onError
        // hides it.
        isPrepared = false;
        failed = false;
        pbWait.setVisibility(View.VISIBLE);
        tvVideoName.setText(mCurPlayBean.getStrVideoFileName());
        videoPlayer.start(videoSource);
    }

    public void sendBroadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    public ImageButton getPlayButton() {
        return ibtnPlay;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    protected void showCtrlView(int visible) {
        topBar.setVisibility(visible);
        bottomBar.setVisibility(visible);
        if (videoType == 1) {
            vMenuHandle.setVisibility(visible);
        }
        // The pending hide is dropped on every change, so at most one is queued; a new one is
        // queued only when the controls show during playback, so a paused video keeps its
        // controls.
        videoHandler.removeMessages(MSG_HIDE_CTRL);
        if (visible == View.VISIBLE && videoPlayer.isPlaying()) {
            videoHandler.sendEmptyMessageDelayed(MSG_HIDE_CTRL, TIME_TO_HIDE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Each tap toggles by the bottom bar's state; returning true consumes every touch.
            showCtrlView(bottomBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        return true;
    }

    protected void clickVideoPause() {
        // The pending hide is dropped so the controls stay up while paused; the icon changes in
        // onPlayerPause.
        videoHandler.removeMessages(MSG_HIDE_CTRL);
        videoPlayer.pause();
        screenPlay.setVisibility(View.VISIBLE);
    }

    protected void clickVideoPlay() {
        resume();
    }

    protected void clickScreenVideoPlay() {
        resume();
        // Unlike clickVideoPlay, this queues the auto hide, since the on-screen button is shown
        // only while the controls are up.
        videoHandler.sendEmptyMessageDelayed(MSG_HIDE_CTRL, TIME_TO_HIDE);
    }

    /** Goes on from a pause, or plays again from curVideoProcess after an error. */
    private void resume() {
        screenPlay.setVisibility(View.GONE);
        ibtnPlay.setImageResource(android.R.drawable.ic_media_pause);
        // A paused player just goes on; after an error the player was reset, so the source has to
        // start again through MSG_PLAY; in any other state only the icon changes.
        if (videoPlayer.isPaused()) {
            videoPlayer.play();
        } else if (failed) {
            videoReady = true;
            videoHandler.sendEmptyMessage(MSG_PLAY);
        }
    }

    protected void stopPlayer() {
        videoPlayer.stop();
    }

    protected void onPlayProgressDragStart(int progress) {
        videoHandler.removeMessages(MSG_HIDE_CTRL);
        resumeAfterDrag = videoPlayer.isPlaying();
    }

    protected void onPlayProgressDragStop(int progress) {
        // Example: furthest point 60000 ms and a drag to 90000 sets the bar and the seek back to
        // 60000.
        if (!canTraceAfter && progress > lastSavedProgressMax) {
            progress = Math.max(lastSavedProgressMax, 0);
            seekBar.setProgress(progress);
        }
        tvCurrentTime.setText(timeText(progress));
        // Also the resume point, so a replay after an error starts from where the drag ended.
        curVideoProcess = progress;
        videoPlayer.seekTo(progress);
        // Cleared only after the seek, so progress updates come back from the new position.
        changeing = false;
        // Playback resumes only if it was running when the drag began.
        if (resumeAfterDrag) {
            clickVideoPlay();
            videoHandler.sendEmptyMessageDelayed(MSG_HIDE_CTRL, TIME_TO_HIDE);
        }
    }

    /**
     * Default end: stop and close the activity; a series player overrides this to move on.
     */
    public void setPlayCompeted() {
        stopPlayer();
        finish();
    }

    @Override
    public void onPrepared() {
        isPrepared = true;
        pbWait.setVisibility(View.GONE);
        // The bar's range is the video length in the same units as timeText, milliseconds.
        seekBar.setMax(videoPlayer.getVideoLength());
        tvTotalTime.setText(timeText(videoPlayer.getVideoLength()));
        // A fresh video with no saved point starts from the beginning.
        if (curVideoProcess > 0) {
            videoPlayer.seekTo(curVideoProcess);
        }
        // First auto hide once the video is loaded.
        videoHandler.sendEmptyMessageDelayed(MSG_HIDE_CTRL, TIME_TO_HIDE);
    }

    @Override
    public void onPlayProgress(int progress) {
        // The furthest point grows even during a drag, since it comes from real playback.
        if (progress > lastSavedProgressMax) {
            lastSavedProgressMax = progress;
        }
        // A report of 0 does not wipe the resume point, and during a drag the thumb belongs to the
        // user.
        if (!changeing && progress > 0) {
            curVideoProcess = progress;
            seekBar.setProgress(progress);
            tvCurrentTime.setText(timeText(progress));
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // The division comes first: a length of 125000 gives 1250 per percent, so 50 % marks
        // 62500; a length under 100 gives 0.
        seekBar.setSecondaryProgress(seekBar.getMax() / 100 * percent);
    }

    @Override
    public void onCompletion() {
        setPlayCompeted();
    }

    @Override
    public void onError() {
        failed = true;
        // The player is reset so the next attempt can set its source again; the controls stay up,
        // because showCtrlView queues no hide when nothing plays.
        videoPlayer.reset();
        pbWait.setVisibility(View.GONE);
        ibtnPlay.setImageResource(android.R.drawable.ic_media_play);
        screenPlay.setVisibility(View.VISIBLE);
        showCtrlView(View.VISIBLE);
    }

    @Override
    public void onTimedText(String text) {
        tvSubtitle.setText(text);
    }

    @Override
    public void onPlayerPause(int playPostion) {
        // A 0 position does not clear the resume point.
        if (playPostion > 0) {
            curVideoProcess = playPostion;
        }
        ibtnPlay.setImageResource(android.R.drawable.ic_media_play);
    }

    @Override
    public void OnInfo(int what) {
        // The spinner shows for as long as the player reports buffering.
        if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            pbWait.setVisibility(View.VISIBLE);
        } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            pbWait.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending hide and play messages are removed before stopping, so none runs after destroy.
        videoHandler.removeCallbacksAndMessages(null);
        stopPlayer();
        super.onDestroy();
    }

    private static String timeText(int ms) {
        // Example: 754000 ms gives "12:34"; minutes do not wrap at an hour, so 3723000 gives
        // "62:03".
        return String.format("%02d:%02d", ms / 60000, ms % 60000 / 1000);
    }
}
