// Stand-in for the Vitamio player SDK (not served by any registry): its MediaPlayer, handing playback on to android.media.MediaPlayer.
package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Playback, listeners and buffering state come from android.media.MediaPlayer, on the main looper's
 * clock; the picture size is reported before onPrepared. Timed text is a
 * SubRip (.srt) file or URL read here; while shown, the line at the play position goes to the
 * OnTimedTextListener each time it changes ("" between lines).
 */
public class MediaPlayer {
    private static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
    private static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;
    private static final Pattern CUE_TIME = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");
    private static final long TEXT_TICK = 200;

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private boolean unopened;
    private OnInfoListener onInfoListener;
    private OnPreparedListener onPreparedListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnTimedTextListener onTimedTextListener;
    private boolean buffering;
    private volatile List<Cue> cues = new ArrayList<Cue>();
    private boolean textShown;
    private String lastText = "";

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    public interface OnTimedTextListener {
        void onTimedText(String text);

        void onTimedTextUpdate(byte[] pixels, int width, int height);
    }

    private static class Cue {
        long start;
        long end;
        String text;
    }

    public MediaPlayer(Context context) {
        player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, percent);
                }
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            public void onCompletion(android.media.MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(MediaPlayer.this);
                }
            }
        });
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return onErrorListener != null && onErrorListener.onError(MediaPlayer.this, what, extra);
            }
        });
        player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                if (what == MEDIA_INFO_BUFFERING_START || what == MEDIA_INFO_BUFFERING_END) {
                    buffering = what == MEDIA_INFO_BUFFERING_START;
                }
                return onInfoListener != null && onInfoListener.onInfo(MediaPlayer.this, what, extra);
            }
        });
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            public void onPrepared(android.media.MediaPlayer mp) {
                // Vitamio reports the picture size on preparing; a source whose size the platform player
                // doesn't know (no picture decoded here) is reported at 320x240.
                if (onVideoSizeChangedListener != null) {
                    int w = mp.getVideoWidth(), h = mp.getVideoHeight();
                    onVideoSizeChangedListener.onVideoSizeChanged(MediaPlayer.this, w > 0 ? w : 320, h > 0 ? h : 240);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(MediaPlayer.this);
                }
            }
        });
        player.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(android.media.MediaPlayer mp) {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(MediaPlayer.this);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(MediaPlayer.this, width, height);
                }
            }
        });
    }

    public void setDataSource(String path) throws IOException {
        try {
            player.setDataSource(path);
            unopened = false;
        } catch (IllegalArgumentException unknownToTheDevice) {
            unopened = true;
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    /** A source the device's player can't open fails as Vitamio's does: an error 100 ms after prepareAsync. */
    public void prepareAsync() {
        if (!unopened) {
            player.prepareAsync();
            return;
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                if (onErrorListener != null) {
                    onErrorListener.onError(MediaPlayer.this, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        }, 100);
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    /**
     * Vitamio takes the position as a long. This stub casts it to the platform player's int, so
     * positions past Integer.MAX_VALUE milliseconds wrap around.
     */
    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isBuffering() {
        return buffering;
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void reset() {
        setTimedTextShown(false);
        cues = new ArrayList<Cue>();
        lastText = "";
        buffering = false;
        player.reset();
    }

    public void release() {
        setTimedTextShown(false);
        player.release();
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
        onTimedTextListener = listener;
    }

    /** Reads the SubRip lines of a file path or URL (null: none) on a worker thread. */
    public void addTimedTextSource(final String path) {
        if (path == null) {
            return;
        }
        new Thread() {
            public void run() {
                try (InputStream in = path.contains("://") ? new URL(path).openStream() : new FileInputStream(path)) {
                    cues = parseSubRip(new BufferedReader(new InputStreamReader(in, "UTF-8")));
                } catch (IOException e) {
                    Log.w("MediaPlayer", "timed text " + path + ": " + e);
                }
            }
        }.start();
    }

    public void setTimedTextShown(boolean shown) {
        handler.removeCallbacks(textTick);
        textShown = shown;
        if (shown) {
            handler.post(textTick);
        }
    }

    /**
     * Only text lines reach the listener here. This stub never calls onTimedTextUpdate, which
     * Vitamio uses to deliver picture subtitles.
     */
    private final Runnable textTick = new Runnable() {
        public void run() {
            if (!textShown) {
                return;
            }
            if (player.isPlaying()) {
                long position = player.getCurrentPosition();
                String text = "";
                for (Cue cue : cues) {
                    if (cue.start <= position && position < cue.end) {
                        text = cue.text;
                        break;
                    }
                }
                if (!text.equals(lastText) && onTimedTextListener != null) {
                    lastText = text;
                    onTimedTextListener.onTimedText(text);
                }
            }
            handler.postDelayed(this, TEXT_TICK);
        }
    };

    private static List<Cue> parseSubRip(BufferedReader reader) throws IOException {
        List<Cue> list = new ArrayList<Cue>();
        Cue cue = null;
        for (String line; (line = reader.readLine()) != null;) {
            line = line.trim();
            Matcher m = CUE_TIME.matcher(line);
            if (m.find()) {
                cue = new Cue();
                cue.start = millis(m, 1);
                cue.end = millis(m, 5);
                cue.text = "";
                list.add(cue);
            } else if (line.length() == 0) {
                cue = null;
            } else if (cue != null) {
                cue.text = cue.text.length() == 0 ? line : cue.text + "\n" + line;
            }
        }
        return list;
    }

    private static long millis(Matcher m, int group) {
        return ((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
                + Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(m.group(group + 3));
    }
}
