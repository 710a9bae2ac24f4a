/*
 * Sets the player to audio and accepts a narrower listener, which it wraps in a full
 * SSMediaPlayer.SSMediaPlayerListener. Six callbacks are forwarded; timed text and info codes are
 * dropped.
 */
package com.elnoren.video.player;

import android.content.Context;

/**
 * SSMediaPlayer for audio: the screen stays free to turn off, and its listener hears no timed text
 * or info events.
 */
public class SSAudioPlayer extends SSMediaPlayer {

    public interface SSMediaPlayerListener {
        void onPlayProgress(int progress);

        void onBufferingUpdate(int percent);

        void onCompletion();

        void onPrepared();

        void onError();

        void onPlayerPause(int playPostion);
    }

    public SSAudioPlayer(Context context) {
        super(context);
        setMediaType(MEDIA_TYPE_AUDIO);
    }

    /**
     * This overload takes the audio interface and registers a new anonymous adapter with the base
     * class on every call.
     */
    public void setPlayerListener(final SSMediaPlayerListener listener) {
        super.setPlayerListener(new SSMediaPlayer.SSMediaPlayerListener() {
            public void onPlayProgress(int progress) {
                listener.onPlayProgress(progress);
            }

            public void onBufferingUpdate(int percent) {
                listener.onBufferingUpdate(percent);
            }

            public void onCompletion() {
                listener.onCompletion();
            }

            public void onPrepared() {
                listener.onPrepared();
            }

            public void onError() {
                listener.onError();
            }

            // Empty: timed text and info codes never reach the audio listener.
            public void onTimedText(String text) {
            }

            public void onPlayerPause(int playPostion) {
                listener.onPlayerPause(playPostion);
            }

            public void OnInfo(int what) {
            }
        });
    }
}
